package com.fenbenor.easysim;

/**
 * Lambda implementation of a {@link AppHelper.PermissionCallback} bound to an {@link AddImage} activity
 */
final class AddImageIdChooserAction implements AppHelper.PermissionCallback {
  
  private final AddImage image;

  private AddImageIdChooserAction(AddImage image) {
    this.image = image;
  }
  
  /**
   * Public static method to instantiate this
   */
  public static AppHelper.PermissionCallback create(AddImage addImage) {
    return new AddImageIdChooserAction(addImage);
  }
  
  /**
   * The handler logic
   */
  @Override
  public void onGranted() {
    // Opens the ID image chooser only after the permission is granted. No other outcome is handled
    // here.
    image.launchIdImageChooser();
  }

}
