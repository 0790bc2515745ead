/*
 * Integer identifiers for a fixed set of names, held as public static constants with no methods or
 * state; _all is 0 and the other 24 names follow in alphabetical order with consecutive values 1
 * to 24.
 */
package imagina.imaginaconnect;

public class BR {
  /**
   * Values are dense and unique, so adding a name between two others shifts every later value by
   * one; code that stores these numbers must not assume they stay fixed.
   */
  public static final int _all = 0;

  public static final int access = 1;

  public static final int answer = 2;

  public static final int authenticationRequired = 3;

  public static final int category = 4;

  public static final int comment = 5;

  public static final int configurations = 6;

  public static final int count = 7;

  public static final int customization = 8;

  public static final int event = 9;

  public static final int favorite = 10;

  public static final int information = 11;

  public static final int inputLabel = 12;

  public static final int listener = 13;

  public static final int location = 14;

  public static final int meetingInformation = 15;

  public static final int part = 16;

  public static final int point = 17;

  public static final int profile = 18;

  public static final int proposition = 19;

  public static final int question = 20;

  public static final int step = 21;

  public static final int ticket = 22;

  public static final int type = 23;

  public static final int welcomeForm = 24;
}
