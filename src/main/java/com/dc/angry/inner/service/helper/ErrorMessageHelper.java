/*
 * Serves localized message strings read from properties files in the app's "lang" assets folder.
 * On start it records the file names found there as the available languages. It then loads the
 * file for the language that packageInnerService reports. getMessage looks keys up in the table
 * from whichever file loaded last.
 */
package com.dc.angry.inner.service.helper;

import android.text.TextUtils;

import com.dc.angry.api.service.IServiceLifecycle;
import com.dc.angry.api.service.helper.IErrorMsgHelper;
import com.dc.angry.api.service.internal.IPackageInnerService;
import com.dc.angry.base.apt.ano.ServiceProvider;
import com.dc.angry.utils.common.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

@ServiceProvider(IErrorMsgHelper.class)
public class ErrorMessageHelper implements IServiceLifecycle<Object>, IErrorMsgHelper {
  private Map<String, String> messages = new HashMap<>();
  private List<String> availableLanguages = new ArrayList<>();
  private String currentLanguage;

  /**
   * Set by the matching provider; onServiceStart reads it, so it must be bound before the start
   * action runs.
   */
  IPackageInnerService packageInnerService;

  @Override
  public void onServiceLoad(Object config) {
  }

  @Override
  public void onServiceStart() {
    try {
      // Each file name is taken as a language code, so load("xx") reads "lang/xx" only if a file
      // named exactly "xx" is listed. If listing fails, the list stays empty and every load
      // returns early.
      String[] files = Utils.getApp().getAssets().list("lang");
      availableLanguages.addAll(Arrays.asList(files));
    } catch (IOException e) {
      e.printStackTrace();
    }

    //加载默认语言文件
    load(packageInnerService.getEngineLanguage());
  }

  @Override
  public void onServiceUnload() {

  }

  @Override
  public void load(String language) {
    if (TextUtils.isEmpty(language)) {
      return;
    }
    if (language.equals(currentLanguage) && messages.size() > 0) {
      return;
    }
    if (!availableLanguages.contains(language)) {
      return;
    }
    try (InputStream is = Utils.getApp().getAssets().open("lang/" + language);
         InputStreamReader in = new InputStreamReader(is, "UTF-8")) {
      Properties properties = new Properties();
      properties.load(in);
      // Clearing happens only after the file parsed, so a failed read keeps the previous messages
      // and currentLanguage.
      messages.clear();
      for (String name : properties.stringPropertyNames()) {
        messages.put(name, properties.getProperty(name));
      }
      currentLanguage = language;
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  @Override
  public String getMessage(String key) {
    if (TextUtils.isEmpty(key)) {
      return "";
    }
    String msg = messages.get(key);
    // Unknown keys fall back to the key itself: getMessage("code_x") with no such entry returns
    // "code_x".
    return msg == null ? key : msg;
  }
}
