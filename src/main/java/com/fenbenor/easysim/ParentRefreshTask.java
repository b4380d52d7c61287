package com.fenbenor.easysim;

/**
 * Lambda implementation of a {@link PermissionHelper.PermissionCallback} bound to a {@link BaseActivity}
 */
final class ParentRefreshTask implements PermissionHelper.PermissionCallback {
  
  private final BaseActivity parent;

  private ParentRefreshTask(BaseActivity parent) {
    this.parent = parent;
  }
  
  /**
   * Public static method to return a new instance of this class
   */
  public static PermissionHelper.PermissionCallback create(BaseActivity parent) {
    return new ParentRefreshTask(parent);
  }
  
  /**
   * Override for the task callback
   */
  @Override
  public void onGranted() {
    // The balance SMS is sent only on the granted path. No action is defined here for a refused
    // permission.
    parent.sendBalanceSms();
  }

}
