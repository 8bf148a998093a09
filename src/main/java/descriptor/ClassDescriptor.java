/*
 * Descriptor for a class: its nullable class ID, its constructors, whether it is a companion or an
 * inner class, and its companion object. The companion object is nullable, so a class without one
 * can return null.
 */
package descriptor;

import java.util.Collection;

import org.jetbrains.kotlin.name.ClassId;

import org.jetbrains.annotations.NotNull;

public interface ClassDescriptor extends Descriptor {

    /**
     * 返回类的类 ID。
     */
    @org.jetbrains.annotations.Nullable
    ClassId getClassId();

    @NotNull
    Collection<Named> getConstructors();

    /**
     * 判断该类是否是伴生对象。
     */
    boolean isCompanion();

    /**
     * 判断该类是否是内部类。
     */
    boolean isInner();

    @org.jetbrains.annotations.Nullable
    ClassDescriptorWithMembers getCompanionObject();

}
