package com.fenbenor.easysim;

import android.app.Dialog;
import android.view.View;
import android.widget.ImageView;

import com.edmodo.cropper.CropImageView;

/**
 * Carries the crop view, image type, dialog and preview into AppHelper.applyCroppedImage. One
 * listener class therefore serves both the ID and application image crops.
 */
final class CropClickListener implements View.OnClickListener{

    private final CropImageView cropView;
    private final int imageType;
    private final Dialog dialog;
    private final ImageView imageView;
    private final AppHelper helper;

    private CropClickListener(AppHelper helper, CropImageView cropImageView, int imageType, Dialog dialog, ImageView imageView){
        this.helper = helper;
        this.cropView = cropImageView;
        this.imageType = imageType;
        this.dialog = dialog;
        this.imageView = imageView;
    }

    public static View.OnClickListener create(AppHelper helper, CropImageView cropView, int imageType, Dialog dialog, ImageView imageView){
        return new CropClickListener(helper, cropView, imageType, dialog, imageView);
    }

    @Override
    public void onClick(View v) {
        helper.applyCroppedImage(cropView, imageType, dialog, imageView, v);
    }
}
