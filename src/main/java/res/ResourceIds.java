/*
 * Resource identifiers plus index constants into two two-element arrays: firstPairIds holds the
 * secondId and thirdId values, and secondPairIds holds firstId and fourthId.
 */
package res;

public final class ResourceIds {
    public static final class IdConstants {
        public static final int firstId = 0x7f030248;
        public static final int fourthId = 0x7f030324;
        public static final int secondId = 0x7f03024b;
        public static final int thirdId = 0x7f030287;
    }

    public static final class StyleableIds {
        /**
         * The Left indices (0) pick an array's first element and the Right indices (1) its second,
         * for example firstPairIds[firstRightIndex] equals IdConstants.thirdId.
         */
        public static final int firstLeftIndex = 0x0;
        public static final int[] firstPairIds = {
            0x7f03024b,
            0x7f030287
        };
        public static final int secondLeftIndex = 0x0;
        public static final int[] secondPairIds = {
            0x7f030248,
            0x7f030324
        };
        public static final int firstRightIndex = 0x1;
        public static final int secondRightIndex = 0x1;
    }
}
