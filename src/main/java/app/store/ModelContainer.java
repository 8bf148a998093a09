/*
 * Declares a store of objects addressed three ways, by runtime type, by a string key or by an
 * explicit Class, plus listing, finding and removal. Only signatures are fixed here, so behaviour
 * for duplicate keys and missing entries belongs to each implementation.
 */
package app.store;

import java.util.List;

import org.jetbrains.annotations.NotNull;

import androidx.annotation.Nullable;

public interface ModelContainer {

    /**
     * 放入单个实例
     */
    void put(@NotNull Object data);

    /**
     * 放入单个实例并指定 Key
     */
    void putByType(@NotNull String key, @NotNull Object data);

    /**
     * 按类型放入实例
     */
    <T> void putInstance(@NotNull Class<T> type, T instance);

    /**
     * 获取单个实例
     */
    @Nullable
    <T> T getByType(@NotNull Class<T> type);

    /**
     * 获取单个实例
     */
    @Nullable
    <T> T getByKey(@NotNull String key);

    /**
     * 获取所有实例
     */
    @Nullable
    List<Object> getAll();

    /**
     * 查找实例
     */
    @Nullable
    <T> T findByType(@NotNull Class<T> clazz);

    /**
     * 根据 Key 移除实例
     */
    @Nullable
    <T> T remove(@NotNull String key);
}
