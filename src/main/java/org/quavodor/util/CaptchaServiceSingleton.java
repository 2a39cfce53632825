/*
 * Holds one image captcha service created when the class loads, so every caller of getInstance
 * shares that same instance and its state; the class itself cannot be instantiated.
 */
package org.quavodor.util;

import com.octo.captcha.service.image.DefaultManageableImageCaptchaService;
import com.octo.captcha.service.image.ImageCaptchaService;

/***
 * ImageCaptchaServiceを管理するSingleton。
 */
public final class CaptchaServiceSingleton
{

    private static ImageCaptchaService instance =
        new DefaultManageableImageCaptchaService();

    public static ImageCaptchaService getInstance()
    {
        return instance;
    }


    private CaptchaServiceSingleton()
    {
        //インスタンス化させない。
    }

}
