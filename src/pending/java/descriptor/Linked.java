package descriptor;

import names.ClassId;
import names.Name;

/**
 * Both owner lookups may return null and must be checked separately.
 */
public interface Linked extends Named {

    /**
     * 返回声明所属的类的类 ID。
     */
    @nullness.Nullable
    ClassId getOwnerClassId();

    /**
     * 返回声明所属的类的名称。
     */
    @nullness.Nullable
    Name getOwnerName();

}
