/*
 * Opens a Facebook share dialog for each share call and completes that call's task from the
 * dialog's callback. share checks the input, pushes its await into mShareAwaitManager and shows
 * the dialog. The outcome comes back through the activity result, which onServiceStart forwards
 * into the shared CallbackManager; the registered FacebookCallback then resolves the await with
 * the post id or an error. onServiceStart must have run, with mAndroidService injected, before a
 * share can finish.
 */
package com.dc.angry.plugin_lsm_facebook.share;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.dc.angry.api.interfaces.IAndroidLifeCycle;
import com.dc.angry.api.service.IServiceLifecycle;
import com.dc.angry.api.service.external.IShareService;
import com.dc.angry.api.service.internal.IAndroidService;
import com.dc.angry.base.apt.ano.ServiceProvider;
import com.dc.angry.base.arch.manager.AbstractAwaitManager;
import com.dc.angry.base.task.ITask;
import com.dc.angry.base.task.Tasker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

/**
 * Shares a link (ShareInfo.shareData) through the Facebook share dialog and turns its callbacks into a
 * task result, the post id.
 */
@ServiceProvider(value = IShareService.class, extra = "facebook")
public class FacebookShareService implements IServiceLifecycle<Object>, IShareService {

  /**
   * Injected by the provider's setter and null until then; onServiceStart and share both
   * dereference it.
   */
  IAndroidService mAndroidService;

  private CallbackManager mShareCallbackManager = CallbackManager.Factory.create();

  private AbstractAwaitManager<String> mShareAwaitManager = new AbstractAwaitManager<String>() {
    @Override
    public Throwable makeException() {
      return ShareExFactory.SHARE_UNKNOWN.create();
    }
  };

  /**
   * Maps the three outcomes: the post id on success, SHARE_THIRD_CANCEL on cancel, and
   * SHARE_THIRD_ERROR wrapping the exception on error.
   */
  private FacebookCallback<Sharer.Result> mShareCallback = new FacebookCallback<Sharer.Result>() {
    @Override
    public void onSuccess(Sharer.Result result) {
      mShareAwaitManager.withSuccess(result.getPostId());
    }

    @Override
    public void onCancel() {
      mShareAwaitManager.withError(ShareExFactory.SHARE_THIRD_CANCEL.create());
    }

    @Override
    public void onError(FacebookException e) {
      mShareAwaitManager.withError(ShareExFactory.SHARE_THIRD_ERROR.create(e));
    }
  };

  @Override
  public void onServiceLoad(Object moduleConfig) {
  }

  @Override
  public void onServiceStart() {
    // The share dialog reports back through the activity result, as the login screen does.
    mAndroidService.getLifeCycle().register(IAndroidLifeCycle.Type.OnActivityResult, objects -> {
      // objects holds the request code, result code and Intent in that order, and the casts depend
      // on that order.
      mShareCallbackManager.onActivityResult((Integer)objects[0], (Integer)objects[1], (Intent)objects[2]);
    });
  }

  @Override
  public void onServiceUnload() {

  }

  @Override
  public ITask<String> share(ShareInfo info) {
    return Tasker.empty().<Object, String>hookMap((o, iAwait) -> {
      // A null info, or a null or empty shareData, fails the task with SHARE_PARAM_ERROR before
      // any dialog or await is created.
      if (info == null || TextUtils.isEmpty(info.shareData)) {
        iAwait.onError(ShareExFactory.SHARE_PARAM_ERROR.create());
        return;
      }
      ShareDialog shareDialog = new ShareDialog(mAndroidService.getActivity());
      shareDialog.registerCallback(mShareCallbackManager, mShareCallback);
      // Pushed before show, so the await is already held when the callback hands over its result.
      mShareAwaitManager.push(iAwait);
      shareDialog.show(new ShareLinkContent.Builder().setContentUrl(Uri.parse(info.shareData)).build());
    }).toTask();
  }
}
