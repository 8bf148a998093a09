/*
 * Encodes a string as a PDF417 symbol in a ZXing BitMatrix. encode checks the format, applies
 * hints to a fresh PDF417 encoder and settles margin, error-correction level and auto ECI;
 * encodeMatrix then builds the symbol, rotates it when its shape disagrees with the requested one
 * and picks the largest whole scale that fits. buildMatrix copies the final rows into a cleared
 * matrix framed by the margin.
 */
package pdf417;

import com.google.zxing.pdf417.encoder.Compaction;
import com.google.zxing.pdf417.encoder.Dimensions;
import com.google.zxing.pdf417.encoder.PDF417;

import java.nio.charset.Charset;
import java.util.Map;

import com.google.zxing.EncodeHintType;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.Writer;
import com.google.zxing.common.BitMatrix;

public final class Pdf417Writer implements Writer {
   /**
    * Error-correction level used when hints give no ERROR_CORRECTION.
    */
   public static final int DEFAULT_ECC_LEVEL = 2;
   /**
    * Blank cells added on each side when hints give no MARGIN.
    */
   public static final int DEFAULT_MARGIN = 30;

   /**
    * Copies rows of 0/1 bytes into a matrix enlarged by the margin on all four sides; only bytes
    * equal to 1 set a cell. Rows go bottom-up: with 3 rows and margin 2 the height is 7, row 0
    * lands at y 4 and row 2 at y 2. Width comes from the first row, so input needs at least one
    * row.
    */
   public static BitMatrix buildMatrix(byte[][] input, int margin) {
      int doubleMargin = margin + margin;
      BitMatrix unscaledMatrix = new BitMatrix(input[0].length + doubleMargin, input.length + doubleMargin);
      unscaledMatrix.clear();
      int outputHeight = unscaledMatrix.getHeight() - margin - 1;
      for (int i = 0; i < input.length; i++, outputHeight--) {
         byte[] row = input[i];
         for (int j = 0; j < input[0].length; j++) {
            if (row[j] == 1) {
               unscaledMatrix.set(j + margin, outputHeight);
            }
         }
      }
      return unscaledMatrix;
   }

   public static BitMatrix encodeMatrix(PDF417 encoder, String contents, int eccLevel,
                                         int width, int height, int margin, boolean autoECI) throws WriterException {
      encoder.generateBarcodeLogic(contents, eccLevel, autoECI);
      byte[][] originalMatrix = encoder.getBarcodeMatrix().getScaledMatrix(1, 4);
      boolean rotated = false;
      // The request is tall when height exceeds width, the symbol is tall when it has more rows
      // than columns; when these disagree the matrix is rotated.
      if ((height > width) != (originalMatrix[0].length < originalMatrix.length)) {
         originalMatrix = rotate(originalMatrix);
         rotated = true;
      }
      int scaleX = width / originalMatrix[0].length;
      int scaleY = height / originalMatrix.length;
      // Integer division, so the tighter fit wins: a 100-wide, 40-tall matrix in a 350 by 200
      // request gives scales 3 and 5, hence 3, and the symbol is rebuilt at 3 by 12.
      int scale = Math.min(scaleX, scaleY);
      // With a scale of 0 or 1 the unscaled matrix is used as is and may exceed the requested
      // size; the margin is always added on top.
      if (scale > 1) {
         byte[][] scaledMatrix = encoder.getBarcodeMatrix().getScaledMatrix(scale, scale * 4);
         // The rebuilt matrix comes from the encoder unrotated, so it needs the same rotation
         // again.
         if (rotated) {
            scaledMatrix = rotate(scaledMatrix);
         }
         return buildMatrix(scaledMatrix, margin);
      }
      return buildMatrix(originalMatrix, margin);
   }

   /**
    * Rotates 90 degrees clockwise: cell [i][j] moves to [j][rows - 1 - i], so a 2 by 3 array
    * becomes 3 by 2 and its top-left cell ends at the top-right.
    */
   public static byte[][] rotate(byte[][] array) {
      byte[][] temp = new byte[array[0].length][array.length];
      for (int i = 0; i < array.length; i++) {
         int temp1 = array.length - i - 1;
         for (int j = 0; j < array[0].length; j++) {
            temp[j][temp1] = array[i][j];
         }
      }
      return temp;
   }

   /**
    * Takes an input string and writes it to a 2-dimensional barcode.
    */
   @Override
   public BitMatrix encode(String contents, BarcodeFormat format,
                           int width, int height, Map<EncodeHintType, ?> hints) throws WriterException {
      // Only PDF_417 is accepted; other formats fail before any encoding.
      if (format != BarcodeFormat.PDF_417) {
         throw new IllegalArgumentException("Can only encode PDF_417, but got " + format);
      }

      PDF417 encoder = new PDF417();

      int margin = DEFAULT_MARGIN;
      int errorCorrectionLevel = DEFAULT_ECC_LEVEL;
      boolean autoECI = false;

      // Values are read through toString, so strings or boxed values both work, and each present
      // key needs a non-null value. An unknown compaction name, non-numeric margin or level, or
      // unknown charset throws while parsing.
      if (hints != null) {
         if (hints.containsKey(EncodeHintType.PDF417_COMPACT)) {
            encoder.setCompact(Boolean.parseBoolean(hints.get(EncodeHintType.PDF417_COMPACT).toString()));
         }

         if (hints.containsKey(EncodeHintType.PDF417_COMPACTION)) {
            encoder.setCompaction(Compaction.valueOf(hints.get(EncodeHintType.PDF417_COMPACTION).toString()));
         }

         if (hints.containsKey(EncodeHintType.PDF417_DIMENSIONS)) {
            // This hint must hold a Dimensions object, since it is cast rather than parsed.
            Dimensions dimensions = (Dimensions) hints.get(EncodeHintType.PDF417_DIMENSIONS);
            encoder.setDimensions(
                  dimensions.getMaxCols(),
                  dimensions.getMinCols(),
                  dimensions.getMaxRows(),
                  dimensions.getMinRows());
         }

         if (hints.containsKey(EncodeHintType.MARGIN)) {
            margin = Integer.parseInt(hints.get(EncodeHintType.MARGIN).toString());
         }

         if (hints.containsKey(EncodeHintType.ERROR_CORRECTION)) {
            errorCorrectionLevel = Integer.parseInt(hints.get(EncodeHintType.ERROR_CORRECTION).toString());
         }

         if (hints.containsKey(EncodeHintType.CHARACTER_SET)) {
            encoder.setEncoding(Charset.forName(hints.get(EncodeHintType.CHARACTER_SET).toString()));
         }

         if (hints.containsKey(EncodeHintType.PDF417_AUTO_ECI)) {
            autoECI = Boolean.parseBoolean(hints.get(EncodeHintType.PDF417_AUTO_ECI).toString());
         }
      }

      return encodeMatrix(encoder, contents, errorCorrectionLevel,
                           width, height, margin, autoECI);
   }

   @Override
   public BitMatrix encode(String contents, BarcodeFormat format, int width, int height) throws WriterException {
      // Null hints keep every default.
      return encode(contents, format, width, height, null);
   }

}
