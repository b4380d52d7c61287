package com.fenbenor.easysim;

/**
 * Lambda implementation for the permission callback inside {@link AddImage} activity
 */
final class AddImageAppChooserAction implements AppHelper.PermissionCallback {
  
   private final AddImage image;
   
  private AddImageAppChooserAction(AddImage image) {
    this.image = image;
  }
  
  /**
   * Public static method to instantiate the callback
   */
  public static AppHelper.PermissionCallback create(AddImage image) {
    return new AddImageAppChooserAction(image);
  }
  
  /**
   * Callback logic
   */
  @Override
  public void onGranted() {
    // Differs from AddImageIdChooserAction only in the chooser it opens: this one calls
    // launchAppImageChooser.
    image.launchAppImageChooser();
  }

}
