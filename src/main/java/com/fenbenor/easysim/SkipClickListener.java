package com.fenbenor.easysim;

import android.app.Dialog;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

/**
 * Skip button. It keeps the uncropped picture at uri and shows it for imageType through
 * AppHelper.useOriginalImage.
 */
final class SkipClickListener implements View.OnClickListener{
    private final Dialog dialog;
    /**
     * The picture as picked, before any cropping; it is handed on unchanged when Skip is pressed.
     */
    private final Uri uri;
    private final ImageView imageView;
    /**
     * showCropDialog handles R.id.llID and R.id.llApp; the value is passed with the uri to
     * ImagePicker.showCapturedImage.
     */
    private final int imageType;
    /**
     * Supplies the ImagePicker that receives the picture, so the listener must be built with the
     * same AppHelper that opened the dialog.
     */
    private final AppHelper helper;

    private SkipClickListener(AppHelper helper, Dialog dialog, Uri uri, ImageView previewImageHolder, int imageType){
        this.helper = helper;
        this.dialog = dialog;
        this.uri = uri;
        this.imageView = previewImageHolder;
        this.imageType = imageType;
    }

    public static View.OnClickListener create(AppHelper helper, Dialog dialog, Uri uri, ImageView previewImageHolder, int imageType){
        return new SkipClickListener(helper, dialog,uri, previewImageHolder, imageType);
    }

    @Override
    public void onClick(View v) {
        // The arguments are reordered to match useOriginalImage's signature: dialog, uri, preview,
        // then imageType.
        helper.useOriginalImage(dialog, uri, imageView, imageType, v);
    }
}
