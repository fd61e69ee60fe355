/*
 * Builds SMS charge details from a text config resource. createPayment checks the ids and fee,
 * then pickPaymentInfo reads /dcn.bin, finds key lines by prefix and picks at random one charge
 * code whose listed amount equals the fee. buildPaymentFields assembles a six-element array:
 * destination, message body, amount, prompt, type and a free-number field, which createPayment
 * copies into a FeeInfo. Several config values pass through decodeChars, and in short-code mode
 * the ids are packed by encodeId. Errors surface as IllegalArgumentException with Chinese
 * messages.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

public class SmsPayment {
   private static final Random random = new Random();

   private static String[] pickPaymentInfo(String cpId, String gameId, String actionId, String machineId, int fee) {
      try {
         String content = readConfig();
         String[] record = null;
         Vector codeList = null;
         // A missing or empty code line gives no matches and so leads to the exception below.
         String token = findConfigValue(content, "DJSMSCode3");
         boolean match = false;
         if (null != token && token.length() != 0) {
            token = decodeChars(token);
            record = null;
            // The code line is a ';'-separated list of code|amount pairs; for fee 4, only pairs
            // whose amount is 4 are kept.
            String[] tokens = splitString(token, ";");
            codeList = new Vector();
            int count = tokens.length;

            for(int i = 0; i < count; ++i) {
               int pos = tokens[i].indexOf("|");
               // A pair whose '|' is missing or comes first is skipped.
               if (pos > 0) {
                  String paymentNumber = tokens[i].substring(0, pos);
                  // A non-numeric amount throws NumberFormatException, which this method does not
                  // catch.
                  int value = Integer.parseInt(tokens[i].substring(pos + 1));
                  if (fee == value) {
                     match = true;
                     codeList.addElement(paymentNumber);
                  }
               }
            }
         }

         if (!match) {
            throw new IllegalArgumentException("必须提供至少一个收费代码！");
         }

         if (!match) {
            record = null;
         } else {
            // One matching code is chosen by randomInt, so repeated calls for the same fee may use
            // different codes.
            token = (String)codeList.elementAt(randomInt(codeList.size()));
            record = buildPaymentFields(content, token, String.valueOf(fee), cpId, gameId, actionId, machineId);
         }

         return record;
      } catch (IOException exception) {
         exception.printStackTrace();
         throw new IllegalArgumentException("未找到收费代码！");
      }
   }

   /**
    * Fills, in order: the decoded destination, the message body, the fee as text, the prompt from
    * the description line, the fixed type "2" and the decoded free-number value.
    */
   private static String[] buildPaymentFields(String content, String token, String fee, String cpId, String gameId, String actionId, String machineId) {
      String[] record = new String[6];
      String destination = decodeChars(findConfigValue(content, "DJSMSDest3"));
      String description = findConfigValue(content, "DJSMSDesc3");
      StringBuffer buffer = new StringBuffer();
      String replaceKey = "#MONEY#";
      // Only the first #MONEY# in the prompt is replaced; for fee 4, "pay #MONEY#" becomes "pay
      // 4".
      int pos = description.indexOf(replaceKey);
      if (pos != -1) {
         buffer.append(description.substring(0, pos));
         buffer.append(fee);
         buffer.append(description.substring(pos + replaceKey.length()));
         description = buffer.toString();
         buffer.setLength(0);
      }

      // Short-code mode appends a five-character base-62 form of cpId, gameId and channel after
      // the code. Otherwise all four ids go in full, then the channel.
      boolean shortCode = "1".equals(findConfigValue(content, "DJSMSShortCode3"));
      String channel = decodeChars(findConfigValue(content, "DJSMSChan3"));
      if (shortCode) {
         buffer.append(token);
         buffer.append(encodeId(cpId, gameId, channel));
      } else {
         buffer.append(token);
         buffer.append(cpId);
         buffer.append(gameId);
         buffer.append(actionId);
         buffer.append(machineId);
         buffer.append(channel);
      }

      String code = buffer.toString();
      buffer.setLength(0);
      buffer.append(fee);
      String money = buffer.toString();
      buffer.setLength(0);
      // The type is always "2", so createPayment always fills the free-number and free-content
      // fields.
      buffer.append("2");
      String type = buffer.toString();
      token = decodeChars(findConfigValue(content, "DJSMSFree3"));
      buffer.setLength(0);
      record[0] = destination;
      record[1] = code;
      record[2] = money;
      record[3] = description;
      record[4] = type;
      record[5] = token;
      return record;
   }

   /**
    * actionId and machineId may be null; after validation they default to "00" and "000". The unit
    * price read back is the fee itself, so the charge count fee / unitPrice comes out as 1, e.g. 6
    * / 6.
    */
   public static FeeInfo createPayment(String cpId, String gameId, String actionId, String machineId, int fee) {
      validateArgs(cpId, gameId, actionId, machineId, fee);
      FeeInfo feeInfo = new FeeInfo();
      String[] paymentInfo = pickPaymentInfo(cpId, gameId, actionId == null ? "00" : actionId, machineId == null ? "000" : machineId, fee);
      feeInfo.setChargeNumber(paymentInfo[0]);
      feeInfo.setChargeContent(paymentInfo[1]);
      int unitPrice = Integer.parseInt(paymentInfo[2]);
      feeInfo.setUnitPrice(unitPrice);
      feeInfo.setChargePrompt(paymentInfo[3]);
      feeInfo.setChargeCount(fee / unitPrice);
      if ("2".equals(paymentInfo[4])) {
         feeInfo.setFreeNumber(paymentInfo[5]);
         feeInfo.setFreeContent(feeInfo.getChargeContent());
         feeInfo.setSent(true);
      }

      return feeInfo;
   }

   /**
    * Accepts anything Integer.parseInt accepts, including a leading minus, so "-12" counts as
    * numeric.
    */
   private static boolean isNumeric(String value) {
      try {
         Integer.parseInt(value);
         return true;
      } catch (Exception exception) {
         return false;
      }
   }

   /**
    * cpId and gameId must be three parseable characters; actionId must be two and machineId three
    * when given. The fee must be even and from 2 to 30, so 3 and 32 are both rejected.
    */
   private static void validateArgs(String cpId, String gameId, String actionId, String machineId, int fee) {
      if (cpId == null || gameId == null || cpId.length() != 3 || gameId.length() != 3 || !isNumeric(cpId) || !isNumeric(gameId)) {
         throw new IllegalArgumentException("无效厂商、游戏ID！");
      } else if (actionId != null && (actionId.length() != 2 || !isNumeric(actionId))) {
         throw new IllegalArgumentException("无效动作ID！");
      } else if (machineId != null && (machineId.length() != 3 || !isNumeric(machineId))) {
         throw new IllegalArgumentException("无效机型ID！");
      } else if (fee <= 0 || fee > 30) {
         throw new IllegalArgumentException("无效计费金额！");
      } else if (fee % 2 != 0) {
         throw new IllegalArgumentException("无效计费金额！");
      }
   }

   /**
    * Reads the whole resource as UTF-8 in 512-byte chunks. Carriage returns become spaces so that
    * only '\n' separates lines; the trim in findConfigValue removes the leftover space.
    */
   private static String readConfig() throws IOException {
      InputStream inputStream = null;
      StringBuffer dataBuffer = new StringBuffer();

      try {
         inputStream = (new Object()).getClass().getResourceAsStream("/dcn.bin");
         byte[] buffer = new byte[512];

         int byteCount;
         while((byteCount = inputStream.read(buffer)) > 0) {
            dataBuffer.append(new String(buffer, 0, byteCount, "UTF-8"));
         }
      } finally {
         if (inputStream != null) {
            inputStream.close();
         }

      }

      return dataBuffer.toString().replace('\r', ' ');
   }

   // Returns the text after the first ':' of the first line starting with key
   private static String findConfigValue(String content, String key) {
      String line = "";
      int start = 0;
      int end = content.indexOf("\n");

      // Only text ending in '\n' is searched, so a key on a last line without a newline is not
      // found. Keys match by prefix, and a matching line without ':' is returned whole.
      while(end > 0) {
         line = content.substring(start, end).trim();
         if (line.startsWith(key)) {
            return line.substring(line.indexOf(':') + 1);
         }

         start = end + 1;
         end = content.indexOf("\n", start);
      }

      return null;
   }

   /**
    * Empty parts are kept: "a;;b;" splits into "a", "", "b" and "".
    */
   private static String[] splitString(String text, String separator) {
      Vector parts = new Vector();
      int start = 0;
      int pos = separator.length();

      while(text.indexOf(separator, start) >= start) {
         pos = text.indexOf(separator, start);
         if (pos == start) {
            parts.addElement("");
         } else {
            parts.addElement(text.substring(start, pos));
         }

         start = pos + separator.length();
      }

      if (start < text.length()) {
         parts.addElement(text.substring(start));
      } else {
         parts.addElement("");
      }

      String[] result = new String[parts.size()];
      parts.copyInto(result);
      return result;
   }

   // Drops the last character and shifts digits and upper-case letters back
   private static String decodeChars(String value) {
      // Maps, for example, '0' to '7', '5' to '2', 'A' to 'X' and 'D' to 'A'; lower-case and other
      // bytes pass unchanged. An empty value throws, since the substring would end at -1.
      String trimmed = value.substring(0, value.length() - 1);
      byte[] bytes = trimmed.getBytes();
      byte[] encoded = new byte[bytes.length];

      for(int index = 0; index < bytes.length; ++index) {
         byte ch = bytes[index];
         if (ch >= 48 && ch <= 57) {
            ch = (byte)(ch <= 50 ? (byte)(ch + 7) : (byte)(ch - 3));
         } else if (ch >= 65 && ch <= 90) {
            ch = (byte)(ch <= 67 ? (byte)(ch + 23) : (byte)(ch - 3));
         }

         encoded[index] = ch;
      }

      return new String(encoded);
   }

   // Writes the joined ids in base 62, left-padded with '0' to five characters
   private static String encodeId(String cpId, String gameId, String channelId) {
      StringBuffer idBuilder = new StringBuffer();
      idBuilder.append(cpId);
      idBuilder.append(gameId);
      idBuilder.append(channelId);
      // The joined ids must parse as an int. The limit checked next is 62^5 − 1, the largest value
      // five base-62 digits can hold.
      int numericId = Integer.parseInt(idBuilder.toString());
      if (numericId > 916132831) {
         idBuilder.setLength(0);
         idBuilder.append("cpId:");
         idBuilder.append(cpId);
         idBuilder.append("gameId:");
         idBuilder.append(gameId);
         idBuilder.append("channelId:");
         idBuilder.append(channelId);
         idBuilder.append(", too large! unsupports!@_@");
         throw new IllegalArgumentException(idBuilder.toString());
      } else {
         byte[] buffer = new byte[200];
         int position = 0;

         while(true) {
            int remainder = numericId % 62;
            byte encodedChar;
            // Remainders 0–9 become '0'–'9', 10–35 'A'–'Z' and 36–61 'a'–'z'. Digits come out
            // least significant first: 123 gives 'z' then '1', which reverses to "1z" and pads to
            // "0001z".
            if (remainder >= 10 && remainder < 36) {
               encodedChar = (byte)(remainder - 10 + 65);
            } else if (remainder >= 36 && remainder < 62) {
               encodedChar = (byte)(remainder - 36 + 97);
            } else {
               encodedChar = (byte)(remainder - 0 + 48);
            }

            buffer[position++] = encodedChar;
            if (numericId < 62) {
               String result = new String(reverseAndFilter(buffer));
               int padding = 5 - result.length();
               if (padding == 0) {
                  return result;
               }

               StringBuffer paddedResult = new StringBuffer();

               for(int i = 0; i < padding; ++i) {
                  paddedResult.append('0');
               }

               paddedResult.append(result);
               return paddedResult.toString();
            }

            numericId = (numericId - remainder) / 62;
         }
      }
   }

   /**
    * Folds the random int to non-negative and reduces it modulo bound, so bound must be positive.
    */
   public static int randomInt(int bound) {
      int value = random.nextInt();
      if (value < 0) {
         value *= -1;
      }

      return value % bound;
   }

   // Reverses the array and keeps as many trailing bytes as there are positive ones
   private static byte[] reverseAndFilter(byte[] source) {
      // For encodeId the filled digits are positive and the unused tail is zero, so after reversal
      // the digits sit at the end in most-significant-first order.
      byte[] reversed = new byte[source.length];
      int count = 0;

      for(int i = 0; i < source.length; ++i) {
         if (source[i] > 0) {
            ++count;
         }

         reversed[source.length - i - 1] = source[i];
      }

      byte[] result = new byte[count];

      for(int i = 0; i < count; ++i) {
         result[i] = reversed[reversed.length - count + i];
      }

      return result;
   }
}
