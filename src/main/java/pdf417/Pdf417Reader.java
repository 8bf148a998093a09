/*
 * Decodes PDF417 barcodes from a binary image, either one symbol or all symbols found, using the
 * ZXing detector and scanning decoder. Both public paths go through decodeInternal, which detects
 * symbols, decodes each point set and wraps the output in a Result with error-correction level,
 * orientation, symbology identifier and any extra PDF417 metadata. minSpan and maxSpan turn each
 * point set into the lower and upper width bounds the decoder takes, using horizontal distances
 * only.
 */
package pdf417;

import com.google.zxing.multi.MultipleBarcodeReader;
import com.google.zxing.pdf417.decoder.PDF417ScanningDecoder;
import com.google.zxing.pdf417.detector.PDF417DetectorResult;
import com.google.zxing.pdf417.detector.Detector;
import com.google.zxing.common.DecoderResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.Reader;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.ResultPoint;

import com.google.zxing.pdf417.PDF417ResultMetadata;

public final class Pdf417Reader implements Reader, MultipleBarcodeReader {

   /**
    * Zero-length template for toArray; when nothing is decoded, decodeInternal hands back this
    * shared instance instead of a new array.
    */
   public static final Result[] EMPTY_RESULTS = new Result[0];

   /**
    * The multiple flag goes to Detector.detect and selects single or multiple symbol detection. A
    * checksum or format failure on any symbol leaves the loop, so the caller gets the exception
    * and none of the results already built.
    */
   public static Result[] decodeInternal(BinaryBitmap image, Map<DecodeHintType,?> hints, boolean multiple) throws ChecksumException, FormatException, NotFoundException {

      List<Result> results = new ArrayList<>();
      PDF417DetectorResult detectionResult = Detector.detect(image, hints, multiple);

      for (ResultPoint[] points : detectionResult.getPoints()) {
         // Each point set needs eight entries: points 4 to 7 go to the decoder as corners, and all
         // eight feed the span estimates.
         DecoderResult decoderResult = PDF417ScanningDecoder.decode(detectionResult.getBits(), points[4], points[5],
            points[6], points[7], minSpan(points), maxSpan(points));
         Result result = new Result(decoderResult.getText(), decoderResult.getRawBytes(), points, BarcodeFormat.PDF_417);
         result.putMetadata(ResultMetadataType.ERROR_CORRECTION_LEVEL, decoderResult.getECLevel());
         PDF417ResultMetadata pdf417ResultMetadata =
            (PDF417ResultMetadata) decoderResult.getOther();
         // Extra metadata is attached only when the decoder supplied it.
         if (pdf417ResultMetadata != null)
            result.putMetadata(ResultMetadataType.PDF417_EXTRA_METADATA, pdf417ResultMetadata);
         // Every symbol from one detection gets the same rotation value.
         result.putMetadata(ResultMetadataType.ORIENTATION, detectionResult.getRotation());
         // The identifier is the fixed prefix followed by the decoder's modifier, so a modifier of
         // 1 gives ]L1.
         result.putMetadata(ResultMetadataType.SYMBOLOGY_IDENTIFIER,
            "]L" + decoderResult.getSymbologyModifier());
         results.add(result);
      }
      return results.toArray(EMPTY_RESULTS);
   }

   /**
    * Largest of four horizontal distances between paired points, the second and fourth scaled by
    * 17/18 in integer math, so 36 becomes 36 * 17 / 18 = 34. A missing point contributes 0, which
    * wins only if every distance is 0.
    */
   public static int maxSpan(ResultPoint[] points) {
      int distance1 = pixelDistance(points[0], points[4]);
      int distance2 = pixelDistance(points[6], points[2]) * 17 / 18;
      int distance3 = pixelDistance(points[1], points[5]);
      int distance4 = pixelDistance(points[7], points[3]) * 17 / 18;
      return Math.max(Math.max(distance1, distance2), Math.max(distance3, distance4));
   }

   /**
    * Only x coordinates count, and the absolute difference is truncated: x values 10.7 and 3.2
    * give 7.
    */
   public static int pixelDistance(ResultPoint a, ResultPoint b) {
      if (a == null || b == null) {
         return 0;
      }
      return (int) Math.abs(a.getX() - b.getX());
   }

   /**
    * Same pairing and scaling as maxSpan, but keeping the smallest term, each computed by
    * minDistance.
    */
   public static int minSpan(ResultPoint[] points) {
      int distance1 = minDistance(points[0], points[4]);
      int distance2 = minDistance(points[6], points[2]) * 17 / 18;
      int distance3 = minDistance(points[1], points[5]);
      int distance4 = minDistance(points[7], points[3]) * 17 / 18;
      return Math.min(Math.min(distance1, distance2), Math.min(distance3, distance4));
   }

   /**
    * Matches pixelDistance except that a missing point yields Integer.MAX_VALUE, so an unscaled
    * term from a missing point does not pull the minimum down.
    */
   public static int minDistance(ResultPoint a, ResultPoint b) {
      if (a == null || b == null) {
         return Integer.MAX_VALUE;
      }
      return (int) Math.abs(a.getX() - b.getX());
   }

   @Override
   public Result[] decodeMultiple(BinaryBitmap image) throws NotFoundException {
      // Passes null hints, so no decode options are set.
      return decodeMultiple(image, null);
   }

   /**
    * Checksum and format failures become NotFoundException, so callers see one failure type. An empty
    * detection returns an empty array.
    */
   @Override
   public Result[] decodeMultiple(BinaryBitmap image, Map<DecodeHintType,?> hints) throws NotFoundException {
      try {
         return decodeInternal(image, hints, true);
      } catch (ChecksumException|FormatException e) {
         throw NotFoundException.getNotFoundInstance();
      }
   }

   @Override
   public Result decode(BinaryBitmap image) throws NotFoundException, ChecksumException, FormatException {
      // Passes null hints and runs single-symbol detection.
      return decode(image, null);
   }

   /**
    * Unlike decodeMultiple, checksum and format failures propagate here. An empty result, or a null first
    * entry, becomes NotFoundException.
    */
   @Override
   public Result decode(BinaryBitmap image, Map<DecodeHintType,?> hints) throws NotFoundException, ChecksumException, FormatException {
      Result[] results = decodeInternal(image, hints, false);
      if (results.length == 0 || results[0] == null) {
         throw NotFoundException.getNotFoundInstance();
      }
      return results[0];
   }

   @Override
   public void reset() {
      // nothing needs to be reset
   }

}
