/*
 * Adds two data-binding attributes to AutoFoldTextView: "content" passes the text to setContent,
 * and "onFoldClickListener" installs a fold listener only when one is given.
 */
package com.pelneren.moss.common.ui.view

import androidx.databinding.BindingAdapter

/**
 * 简洁Bind用法
 *
 */
@BindingAdapter("content")
fun bindContent(textView: AutoFoldTextView, message: CharSequence?) {
    textView.setContent(message)
}

/**
 * 设置折叠点击监听，listener 为空时不处理
 */
@BindingAdapter("onFoldClickListener")
fun bindOnFoldClickListener(textView: AutoFoldTextView, listener: AutoFoldTextView.FoldListener?) {
    if (listener == null) {
        return
    }

    textView.setFoldListener(listener)
}
