/*
 * Named symbol that also reports the class ID and name of its owning class. Either may be null
 * when there is no owner.
 */
package descriptor;

import org.jetbrains.kotlin.name.ClassId;
import org.jetbrains.kotlin.name.Name;

public interface Linked extends Named {

    /**
     * 返回声明所属的类的类 ID。
     */
    @org.jetbrains.annotations.Nullable
    ClassId getOwnerClassId();

    /**
     * 返回声明所属的类的名称。
     */
    @org.jetbrains.annotations.Nullable
    Name getOwnerName();

}
