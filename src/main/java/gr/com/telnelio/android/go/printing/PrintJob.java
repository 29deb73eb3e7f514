package gr.com.telnelio.android.go.printing;

/**
 * Raw bytes for one printer, with how often sending them has failed.
 */
public class PrintJob {
  private String printer;
  private byte[] data;
  private int retryCount;

  public String getPrinter() {
    return printer;
  }

  public void setPrinter(String printer) {
    this.printer = printer;
  }

  public byte[] getData() {
    return data;
  }

  public void setData(byte[] data) {
    this.data = data;
  }

  public int getRetryCount() {
    return retryCount;
  }

  public void setRetryCount(int retryCount) {
    this.retryCount = retryCount;
  }
}
