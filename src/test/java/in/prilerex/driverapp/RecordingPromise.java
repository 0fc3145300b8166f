package in.prilerex.driverapp;

import com.facebook.react.bridge.Promise;

/** The JavaScript caller's side of a promise: keeps how it was settled. */
class RecordingPromise implements Promise {
  Object value;
  String code;
  /**
   * Never cleared. A reused promise keeps its earlier value and code until they are overwritten,
   * and reject(Throwable) leaves code unchanged.
   */
  boolean settled;

  @Override
  public void resolve(Object value) {
    this.value = value;
    settled = true;
  }

  @Override
  public void reject(String code, String message) {
    this.code = code;
    settled = true;
  }

  @Override
  public void reject(String code, Throwable throwable) {
    this.code = code;
    settled = true;
  }

  @Override
  public void reject(Throwable throwable) {
    settled = true;
  }
}
