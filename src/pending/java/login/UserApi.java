package login;

import app.ui.LoginFlow;

import ui.dialog.BaseDialogFragment;

import app.paging.BaseFragment;

import com.pelneren.moss.common.ui.activity.BaseActivity;

import org.jetbrains.annotations.NotNull;

/**
 * 用户相关接口
 */
public interface UserApi extends LoginFlow {
    /**
     * @param dialog 弹窗
     */
    public void registerListener(@NotNull final BaseDialogFragment dialog);

    /**
     * 绑定 activity
     */
    public void attachActivity(@NotNull final BaseActivity activity);

    /**
     * 绑定 fragment
     */
    public void bindRouter(@NotNull final BaseFragment fragment);
}
