/*
 * A subclass supplies only a Boolean; the LoadParams base always receives "Refresh".
 */
package app.refresh.state

/**
 * 名称固定为 "Refresh" 的组件
 */
abstract class RefreshComponent : LoadParams {

    constructor(isArrangement: Boolean) : super("Refresh")

}
