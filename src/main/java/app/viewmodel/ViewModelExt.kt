/*
 * Resolves ViewModels for Fragments and FragmentActivity by reading and writing ViewModelStore
 * entries directly. Each function picks a store from the fragment hierarchy (a parent Fragment,
 * then the Activity, then the fragment's own store) according to its own rules. Every function
 * builds the same key from an optional caller key or the class's canonical name and looks it up
 * with a type-checked cast. On a miss it calls viewModelProducer and puts the result into that
 * store. The Lazy-returning variants wrap this in ProducerLazy, while findViewModel and the
 * findAncestor functions run it at once; ancestorViewModels and parentViewModels each add a
 * local-store fallback on top of another function here.
 */
package app.viewmodel

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelStoreOwner
import androidx.annotation.MainThread

/** 使用方法和 Fragment 中的 viewModels 相同, 但是 ViewModel 优先存储在层级结构中的上级 Fragment 中, 其次是 Activity, 都不可用时存储在本级 */
@MainThread
public inline fun <reified VM : ViewModel> Fragment.ancestorViewModels(
    key: String? = null,
    noinline viewModelProducer: () -> VM = { VM::class.java.getConstructor().newInstance() }
): Lazy<VM> {
    return ProducerLazy {
        // Calls .value on the OrNull lazy right here, so the ancestor lookup runs inside this
        // block. The local store is used only when that lookup gives null: no parent store or
        // Activity was reachable, or the Activity attempt threw.
        ancestorViewModelsOrNull<VM>(key, viewModelProducer).value ?: run {
            // 上级 Fragment 和 Activity 都获取不到时, 在本级获取或创建并存储
            val localStore = this.viewModelStore
            // Example: with no key and VM = com.example.MainViewModel, actualKey is
            // "androidx.lifecycle.ViewModelProvider.DefaultKey:com.example.MainViewModel". Every
            // function here builds the key the same way, so they all meet the same entry in a
            // given store.
            val actualKey = key ?: "androidx.lifecycle.ViewModelProvider.DefaultKey:${VM::class.java.canonicalName}"
            // The safe cast yields null when the slot holds an instance of another class, which is
            // possible when a custom key is shared. A new VM is then created and put under the
            // same key, replacing that entry.
            var localViewModel = localStore.get(actualKey) as? VM
            if (localViewModel == null) {
                localViewModel = viewModelProducer()
                localStore.put(actualKey, localViewModel)
            }
            localViewModel
        }
    }
}

/** 使用方法和 Fragment 中的 viewModels 相同, 但是从上级的 Fragment 或 Activity 中获取, 获取失败则返回 null */
@MainThread
public inline fun <reified VM : ViewModel> Fragment.ancestorViewModelsOrNull(
    key: String? = null,
    noinline viewModelProducer: () -> VM = { VM::class.java.getConstructor().newInstance() }
): Lazy<VM?> {
    return ProducerLazy {
        // The walk starts at the direct parent; when there is none, the loop is skipped and the
        // Activity is tried.
        var currentFragment = parentFragment
        var result: VM? = null
        // 上级 Fragment 的 ViewModelStore 获取失败时, 继续尝试更上一级的 Fragment
        while (currentFragment != null && result == null) {
            try {
                val parentStore = currentFragment.viewModelStore
                val actualKey = key ?: "androidx.lifecycle.ViewModelProvider.DefaultKey:${VM::class.java.canonicalName}"
                var parentViewModel = parentStore.get(actualKey) as? VM
                if (parentViewModel == null) {
                    // The default producer reflects on a public no-argument constructor. If VM has
                    // none, the throw lands in the catch below and the next ancestor is tried,
                    // which calls the producer again.
                    parentViewModel = viewModelProducer()
                    parentStore.put(actualKey, parentViewModel)
                }
                result = parentViewModel
            } catch (_: Exception) {
                currentFragment = currentFragment.parentFragment
            }
        }
        // 上级 Fragment 都获取不到时, 尝试从 Activity 获取或创建
        if (result == null) {
            // Any exception in the Activity lookup makes the whole lazy value null through the
            // labeled return. A missing Activity also yields null through the let chain.
            result = try {
                activity?.let { act ->
                    act.viewModelStore?.let { activityStore ->
                        val actualKey = key ?: "androidx.lifecycle.ViewModelProvider.DefaultKey:${VM::class.java.canonicalName}"
                        var activityViewModel = activityStore.get(actualKey) as? VM
                        if (activityViewModel == null) {
                            activityViewModel = viewModelProducer()
                            activityStore.put(actualKey, activityViewModel)
                        }
                        activityViewModel
                    }
                }
            } catch (_: Exception) {
                return@ProducerLazy null
            }
        }
        // Non-null here means the VM came from the first ancestor whose store access and producer
        // both succeeded, or else from the Activity.
        result
    }
}

/**
 * 获取 ViewModel
 * 1. 如果有上级Fragment，优先从最近的上级Fragment获取ViewModel，不存在则在上级Fragment中创建并存储
 * 2. 没有可用的上级Fragment时，从Activity获取ViewModel，不存在则在Activity中创建并存储
 * 3. 上级Fragment和Activity都不可用或获取失败时，在本级获取或创建并存储
 */
@MainThread
public inline fun <reified VM : ViewModel> Fragment.findViewModel(
    key: String? = null,
    noinline viewModelProducer: () -> VM = { VM::class.java.getConstructor().newInstance() }
): VM {
    var result: VM? = null

    // 尝试从最近的上级Fragment获取ViewModel
    try {
        // Only the direct parent is tried. When a parent exists, this branch always yields a VM or
        // throws, so the Activity branch after the elvis runs only for a fragment with no parent.
        result = parentFragment?.let { parentFragment ->
            parentFragment?.viewModelStore?.let { parentStore ->
                val actualKey = key ?: "androidx.lifecycle.ViewModelProvider.DefaultKey:${VM::class.java.canonicalName}"
                var parentViewModel = parentStore.get(actualKey) as? VM
                if (parentViewModel == null) {
                    parentViewModel = viewModelProducer()
                    parentStore.put(actualKey, parentViewModel)
                }
                parentViewModel
            }
        } ?: activity?.let { act ->
            // 如果上级Fragment不可用，尝试从Activity获取ViewModel
            act.viewModelStore?.let { activityStore ->
                val actualKey = key ?: "androidx.lifecycle.ViewModelProvider.DefaultKey:${VM::class.java.canonicalName}"
                var activityViewModel = activityStore.get(actualKey) as? VM
                if (activityViewModel == null) {
                    activityViewModel = viewModelProducer()
                    activityStore.put(actualKey, activityViewModel)
                }
                activityViewModel
            }
        }
    } catch (_: Exception) {
        // 如果获取上级Fragment或Activity的ViewModel失败，改为在本级获取
    }

    // 如果上级Fragment和Activity都没有获取到，在本级获取或创建并存储
    if (result == null) {
        // An exception from the parent or Activity attempt also leads here. If that exception came
        // from viewModelProducer, the producer is called again below, and a second throw is not
        // caught.
        val localStore = this.viewModelStore
        val actualKey = key ?: "androidx.lifecycle.ViewModelProvider.DefaultKey:${VM::class.java.canonicalName}"
        val localViewModel = (localStore.get(actualKey) as? VM) ?: run {
            viewModelProducer().also { localStore.put(actualKey, it) }
        }
        result = localViewModel
    }

    // Always non-null at this point: either an ancestor branch produced a VM or the local block
    // assigned one.
    return result
}

/**
 * 从层级结构中的上级容器中查找 ViewModel（找不到会创建并存储在最近的上级Fragment中，如果没有上级Fragment则存储在Activity中）
 * 与 findViewModel 不同，这个方法不会在本级创建 ViewModel
 * 1. 如果有上级Fragment，优先从最近的上级Fragment获取ViewModel
 * 2. 没有可用的上级Fragment时，尝试从Activity获取ViewModel，不存在则在Activity中创建
 * 3. 上级Fragment和Activity都不可用时返回 null
 * 4. 正常情况下都能找到，除非发生了其他异常直接就找不到
 */
@MainThread
public inline fun <reified VM : ViewModel> Fragment.findAncestorViewModel(
    key: String? = null,
    noinline viewModelProducer: () -> VM = { VM::class.java.getConstructor().newInstance() }
): VM? {
    var result: VM? = null

    // 尝试从最近的上级Fragment获取ViewModel
    try {
        // When a parent fragment exists, the return below hands back its VM, so the Activity block
        // runs only when parentFragment is null.
        parentFragment?.let { parentFragment ->
            parentFragment?.viewModelStore?.let { parentStore ->
                val actualKey = key ?: "androidx.lifecycle.ViewModelProvider.DefaultKey:${VM::class.java.canonicalName}"
                var parentViewModel = parentStore.get(actualKey) as? VM
                if (parentViewModel == null) {
                    parentViewModel = viewModelProducer()
                    parentStore.put(actualKey, parentViewModel)
                }
                // This check always passes, since parentViewModel was just read or produced as a
                // non-null VM.
                if (parentViewModel != null) {
                    // This is a non-local return out of findAncestorViewModel, which is allowed
                    // because let is inline; it skips the Activity block.
                    return parentViewModel
                }
            }
        }

        // 如果上级Fragment不可用，使用Activity作为存储容器
        activity?.let { act ->
            act.viewModelStore?.let { activityStore ->
                val actualKey = key ?: "androidx.lifecycle.ViewModelProvider.DefaultKey:${VM::class.java.canonicalName}"
                val activityViewModel = activityStore.get(actualKey) as? VM
                if (activityViewModel == null) {
                    // 找不到则在Activity中创建
                    result = viewModelProducer().also {
                        // The VM is created in the Activity store only for a fragment with no
                        // parent.
                        activityStore.put(actualKey, it)
                    }
                } else {
                    result = activityViewModel
                }
            }
        }
    } catch (_: Exception) {
        // 如果获取上级Fragment或Activity的ViewModel失败，返回 null
    }

    // Null only when there is neither a parent fragment nor an Activity, or when any step above
    // threw. A throwing parent attempt jumps straight to the catch, so it is not retried on the
    // Activity.
    return result
}

/**
 * 获取上级 ViewModel
 * 1. 如果有上级Fragment，优先从上级Fragment获取ViewModel，不存在则在上级Fragment中创建
 * 2. 没有可用的上级Fragment时，尝试从Activity获取ViewModel，不存在则在Activity中创建
 * 3. 上级Fragment和Activity都不可用或获取失败时，在本级获取或创建并存储
 */
@MainThread
public inline fun <reified VM : ViewModel> Fragment.parentViewModels(
    key: String? = null,
    noinline viewModelProducer: () -> VM = { VM::class.java.getConstructor().newInstance() }
): ProducerLazy<VM> {
    return ProducerLazy {
        // The local fallback runs only when findAncestorViewModel returned null. If the producer
        // threw inside that call, it is called a second time here.
        findAncestorViewModel<VM>(key, viewModelProducer) ?: run {
            val localStore = this.viewModelStore
            val actualKey = key ?: "androidx.lifecycle.ViewModelProvider.DefaultKey:${VM::class.java.canonicalName}"
            var localViewModel = localStore.get(actualKey) as? VM
            if (localViewModel == null) {
                localViewModel = viewModelProducer()
                localStore.put(actualKey, localViewModel)
            }
            localViewModel
        }
    }
}

/**
 * 从上级 Fragment 或 Activity 获取 ViewModel，找不到时返回 null
 * 1. 如果有上级Fragment，优先从上级Fragment获取ViewModel，不存在则在上级Fragment中创建
 * 2. 没有可用的上级Fragment时，尝试从Activity获取ViewModel，不存在则在Activity中创建
 * 3. 上级Fragment和Activity都不可用时返回 null
 * 4. 正常情况下都能找到，除非发生了其他异常直接就找不到
 */
@MainThread
public inline fun <reified VM : ViewModel> Fragment.findAncestorViewModelOrNull(
    key: String? = null,
    noinline viewModelProducer: () -> VM = { VM::class.java.getConstructor().newInstance() }
): VM? {
    // Follows the same steps and gives the same results as findAncestorViewModel: the parent
    // fragment with a non-local return, otherwise the Activity, and null on any exception or when
    // neither exists.
    var result: VM? = null

    // 尝试从最近的上级Fragment获取ViewModel
    try {
        parentFragment?.let { parentFragment ->
            parentFragment?.viewModelStore?.let { parentStore ->
                val actualKey = key ?: "androidx.lifecycle.ViewModelProvider.DefaultKey:${VM::class.java.canonicalName}"
                var parentViewModel = parentStore.get(actualKey) as? VM
                if (parentViewModel == null) {
                    parentViewModel = viewModelProducer()
                    parentStore.put(actualKey, parentViewModel)
                }
                if (parentViewModel != null) {
                    return parentViewModel
                }
            }
        }

        // 如果上级Fragment不可用，尝试从Activity获取ViewModel
        activity?.let { act ->
            act.viewModelStore?.let { activityStore ->
                val actualKey = key ?: "androidx.lifecycle.ViewModelProvider.DefaultKey:${VM::class.java.canonicalName}"
                val activityViewModel = activityStore.get(actualKey) as? VM
                if (activityViewModel == null) {
                    // 找不到则在Activity中创建
                    result = viewModelProducer().also {
                        activityStore.put(actualKey, it)
                    }
                } else {
                    result = activityViewModel
                }
            }
        }
    } catch (_: Exception) {
        // 如果获取上级Fragment或Activity的ViewModel失败，返回 null
    }
    // A parent failure is not retried on the Activity here either; the catch above leaves result
    // at null.
    return result
}

/** 从 ownerProducer 提供的 ViewModelStoreOwner 中获取 ViewModel, 不存在则创建并存储, ownerProducer 默认是当前 Fragment */
@MainThread
public inline fun <reified VM : ViewModel> Fragment.viewModels(
    key: String? = null,
    noinline ownerProducer: () -> ViewModelStoreOwner = { this },
    noinline viewModelProducer: () -> VM = { VM::class.java.getConstructor().newInstance() }
): Lazy<VM> {
    return ProducerLazy {
        // ownerProducer is called inside the block, so the owner is chosen when the block runs,
        // not when the delegate is declared.
        val ownerStore = ownerProducer().viewModelStore
        val actualKey = key ?: "androidx.lifecycle.ViewModelProvider.DefaultKey:${VM::class.java.canonicalName}"
        // The key does not include the owner, so two fragments that pass the same owner and VM
        // class share one instance.
        var vm = ownerStore.get(actualKey) as? VM
        if (vm == null) {
            vm = viewModelProducer()
            ownerStore.put(actualKey, vm)
        }
        vm
    }
}

/**
 * 使用与 Fragment 中的 viewModel 代理一样
 * private val mainViewModel: MainViewModel by viewModels<MainViewModel>()
 */
@MainThread
public inline fun <reified VM : ViewModel> FragmentActivity.viewModels(
    key: String? = null,
    noinline viewModelProducer: () -> VM = { VM::class.java.getConstructor().newInstance() }
): Lazy<VM> {
    return ProducerLazy {
        // Uses only the Activity's own store. A fragment with no parent that calls findViewModel
        // or findAncestorViewModel with the same key gets this same instance.
        val activityStore = this.viewModelStore
        val actualKey = key ?: "androidx.lifecycle.ViewModelProvider.DefaultKey:${VM::class.java.canonicalName}"
        var vm = activityStore.get(actualKey) as? VM
        if (vm == null) {
            vm = viewModelProducer()
            activityStore.put(actualKey, vm)
        }
        vm
    }
}
