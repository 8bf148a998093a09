package descriptor;

import org.jetbrains.annotations.NotNull;

import org.jetbrains.kotlin.descriptors.Visibility;

/**
 * Modifier flags as separate booleans, together with a visibility that is never null.
 */
public interface Modality extends Descriptor {

    /**
     * 是否 open 实现。
     */
    boolean isOpen();

    /**
     * 是否 abstract 实现。
     */
    boolean isAbstract();

    /**
     * 属于 final 实现。
     */
    boolean isFinal();

    /**
     * 获取访问性。
     */
    @NotNull
    Visibility getVisibility();

}
