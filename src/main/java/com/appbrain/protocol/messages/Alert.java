/*
 * Holds one immutable alert and its binary form. toByteArray writes MAGIC and then every field, in
 * constructor order, through DataOutputStream. parseFrom reads them back in the same order and
 * refuses null bytes, a wrong lead int, early ends and trailing bytes. Null title and action
 * become empty strings, so both can be written and hasAction can test length.
 */
package com.appbrain.protocol.messages;

import com.appbrain.serialization.InvalidMessageException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * An alert to show inside the host app, and its bytes.
 */
public class Alert {
  /** The forms an alert is shown in. */
  public static final int DIALOG = 0;
  public static final int BANNER = 1;
  public static final int NOTIFICATION = 2;

  /** Leads the bytes of every alert, so that foreign bytes are refused. */
  private static final int MAGIC = 0x41a1e470;

  private final int id;
  private final String title;
  private final String message;
  private final String action;
  private final boolean showOnce;
  private final int style;
  private final int form;

  /**
   * @param title may be null or empty
   * @param action the URI that a tap opens, such as a web or store link; null or empty for none
   * @param style 0 dark, 1 light
   * @param form DIALOG, BANNER or NOTIFICATION
   */
  public Alert(int id, String title, String message, String action, boolean showOnce, int style,
      int form) {
    this.id = id;
    this.title = title == null ? "" : title;
    this.message = message;
    this.action = action == null ? "" : action;
    this.showOnce = showOnce;
    this.style = style;
    this.form = form;
  }

  public int getId() {
    return id;
  }

  public String getTitle() {
    return title;
  }

  public String getMessage() {
    return message;
  }

  public boolean hasAction() {
    return action.length() > 0;
  }

  public String getAction() {
    return action;
  }

  public boolean isShowOnce() {
    return showOnce;
  }

  public int getStyle() {
    return style;
  }

  public int getForm() {
    return form;
  }

  public byte[] toByteArray() {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(bytes);
    try {
      out.writeInt(MAGIC);
      out.writeInt(id);
      // Each string takes a two-byte length plus its modified UTF-8 bytes. An alert with an empty
      // title and action and a 10-character ASCII message is 4+4+2+12+2+1+4+4 = 33 bytes.
      out.writeUTF(title);
      out.writeUTF(message);
      out.writeUTF(action);
      out.writeBoolean(showOnce);
      out.writeInt(style);
      out.writeInt(form);
    } catch (IOException e) {
      // A ByteArrayOutputStream does not fail.
      throw new IllegalStateException(e);
    }
    return bytes.toByteArray();
  }

  /**
   * Rebuilds an alert from toByteArray's bytes.
   */
  public static Alert parseFrom(byte[] bytes) throws InvalidMessageException {
    if (bytes == null) {
      throw new InvalidMessageException("No bytes", null);
    }
    DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes));
    try {
      // The first four bytes, read big-endian, must equal MAGIC; any change to them fails here.
      if (in.readInt() != MAGIC) {
        throw new InvalidMessageException("Not an alert", null);
      }
      // Arguments are evaluated left to right, so these reads follow the write order; reordering
      // either side breaks every stored alert.
      Alert alert = new Alert(in.readInt(), in.readUTF(), in.readUTF(), in.readUTF(),
          in.readBoolean(), in.readInt(), in.readInt());
      // For a ByteArrayInputStream this is the count of unread bytes, so even one trailing byte is
      // refused.
      if (in.available() != 0) {
        throw new InvalidMessageException("Bytes after the alert", null);
      }
      return alert;
    } catch (IOException e) {
      // A read past the end throws EOFException, as a five-byte input that ends inside the id
      // does; malformed UTF arrives here too.
      throw new InvalidMessageException("Truncated alert", e);
    }
  }
}
