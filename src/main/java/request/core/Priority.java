/*
 * Three priority levels ordered from LOW to HIGH, where all() builds a new array on each call.
 */
package request.core;

public enum Priority {
    LOW, // 最低优先级
    NORMAL, // 正常优先级
    HIGH; // 最高优先级

    Priority() {
    }

    public static final Priority[] all() {
        return new Priority[]{LOW, NORMAL, HIGH};
    }
}
