package com.fenbenor.easysim;

/**
 * Lambda implementation of a {@link PermissionHelper.PermissionCallback} bound to an {@link AddImage} activity
 */
final class AddImageTaskE implements PermissionHelper.PermissionCallback {
  
  private final AddImage image;

  private AddImageTaskE(AddImage image) {
    this.image = image;
  }
  
  /**
   * Public static method to instantiate this
   */
  public static PermissionHelper.PermissionCallback create(AddImage addImage) {
    return new AddImageTaskE(addImage);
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
