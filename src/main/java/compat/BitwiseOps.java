package compat;

import kotlin.SinceKotlin;
import kotlin.internal.InlineOnly;

public final class BitwiseOps {
    /**
     * Performs a bitwise AND operation between the two values.
     * Available starting from Kotlin version 1.1.
     */
    @SinceKotlin(
        version = "1.1"
    )
    @InlineOnly
    public static final byte andByte(byte $this$and, byte other) {
        // Both bytes widen to int with sign extension, then the cast keeps the low eight bits;
        // ANDing (byte) 0x80 with -1 gives -128.
        return (byte)($this$and & other);
    }

    /**
     * Performs a bitwise OR operation between the two values.
     * Available starting from Kotlin version 1.1.
     */
    @SinceKotlin(
        version = "1.1"
    )
    @InlineOnly
    public static final byte orByte(byte $this$or, byte other) {
        // Sign-extended upper bits cannot leak into the result, because the cast drops them.
        return (byte)($this$or | other);
    }

    /**
     * Performs a bitwise XOR operation between the two values.
     * Available starting from Kotlin version 1.1.
     */
    @SinceKotlin(
        version = "1.1"
    )
    @InlineOnly
    public static final byte xorByte(byte $this$xor, byte other) {
        return (byte)($this$xor ^ other);
    }

    /**
     * Inverts the bits in this value.
     * Available starting from Kotlin version 1.1.
     */
    @SinceKotlin(
        version = "1.1"
    )
    @InlineOnly
    public static final byte invertByte(byte $this$inv) {
        // ~ acts on the widened int and the cast keeps eight bits, so invertByte(0) is -1 and
        // invertByte(-1) is 0.
        return (byte)(~$this$inv);
    }

    /**
     * Performs a bitwise AND operation between the two values.
     * Available starting from Kotlin version 1.1.
     */
    @SinceKotlin(
        version = "1.1"
    )
    @InlineOnly
    public static final short andShort(short $this$and, short other) {
        return (short)($this$and & other);
    }

    /**
     * Performs a bitwise OR operation between the two values.
     * Available starting from Kotlin version 1.1.
     */
    @SinceKotlin(
        version = "1.1"
    )
    @InlineOnly
    public static final short orShort(short $this$or, short other) {
        return (short)($this$or | other);
    }

    /**
     * Performs a bitwise XOR operation between the two values.
     * Available starting from Kotlin version 1.1.
     */
    @SinceKotlin(
        version = "1.1"
    )
    @InlineOnly
    public static final short xorShort(short $this$xor, short other) {
        // Same widening and narrowing as the byte versions, on sixteen bits; XOR of -1 and 0x00FF
        // gives 0xFF00, which is -256.
        return (short)($this$xor ^ other);
    }

    /**
     * Inverts the bits in this value.
     * Available starting from Kotlin version 1.1.
     */
    @SinceKotlin(
        version = "1.1"
    )
    @InlineOnly
    public static final short invertShort(short $this$inv) {
        // invertShort(0x7FFF) gives -32768.
        return (short)(~$this$inv);
    }
}
