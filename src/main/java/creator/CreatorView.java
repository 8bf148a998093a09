package creator;

import android.webkit.WebView;
import app.generation.CreateType;
import app.generation.ImageData;
import app.generation.SettingOption;
import com.pelneren.moss.business.creator.impl.create.ui.VideoCreateFragment;
import creator.image.vm.CameraChangedData;
import creator.image.vm.CreatePanelShowData;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import webview.core.WebContainer;

/**
 * The create page's web side as its fragment sees it: the page's web view, the gates that wait for
 * the page to be ready, its binding to the fragment, and the calls that tell the page of changes.
 */
public interface CreatorView {
    WebView getWebView();

    void setWebView(WebView webView);

    WebContainer getDelegateCallback();

    void setDelegateCallback(WebContainer delegateCallback);

    void runWhenInitialized(Function0<Unit> func);

    void runWhenPageReady(Function0<Unit> func);

    void bind(VideoCreateFragment container);

    void onPageInitFinish(CreateType creatorType);

    void onCreatePanelDidShow(CreatePanelShowData data);

    void onCreatePanelDidHide();

    void onSettingChanged(SettingOption settingOption);

    void onRequestBlur();

    void onRequestFocus();

    void onReferImageChanged(ImageData newImage);

    void onPromptClear();

    void onCameraChanged(CameraChangedData data);
}
