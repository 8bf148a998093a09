package pdf417;

import multireader.MultipleBarcodeReader;
import decoder.Pdf417ScanningDecoder;
import detector.DetectionResult;
import detector.Pdf417Detector;
import barcodecore.DecoderResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import barcode.BinaryImage;
import barcode.ChecksumFailure;
import barcode.DecodeHint;
import barcode.Format;
import barcode.FormatFailure;
import barcode.NotFound;
import barcode.Reader;
import barcode.Result;
import barcode.ResultMetadata;
import barcode.ResultPoint;

/**
 * Decodes PDF417 symbols; single and multiple reads share the decodeInternal path.
 */
public final class Pdf417Reader implements Reader, MultipleBarcodeReader {

   /**
    * Shared zero-length array for toArray; when nothing is decoded, this same instance is
    * returned.
    */
   public static final Result[] EMPTY_RESULTS = new Result[0];

   /**
    * Decodes every detected symbol. multiple is passed to the detector. A failure on any symbol
    * ends the call and drops results already built.
    */
   public static Result[] decodeInternal(BinaryImage image, Map<DecodeHint,?> hints, boolean multiple) throws ChecksumFailure, FormatFailure, NotFound {

      List<Result> results = new ArrayList<>();
      DetectionResult detectionResult = Pdf417Detector.detect(image, hints, multiple);

      // Each entry holds eight points; indexes 4 to 7 go to the scanning decoder, and all eight
      // feed the span estimates.
      for (ResultPoint[] points : detectionResult.getPoints()) {
         DecoderResult decoderResult = Pdf417ScanningDecoder.decodeScan(detectionResult.getBits(), points[4], points[5],
            points[6], points[7], minSpan(points), maxSpan(points));
         Result result = new Result(decoderResult.getText(), decoderResult.getRawBytes(), points, Format.PDF_417);
         result.putMetadata(ResultMetadata.ERROR_CORRECTION_LEVEL, decoderResult.getECLevel());
         Pdf417ResultMetadata pdf417ResultMetadata =
            (Pdf417ResultMetadata) decoderResult.getOther();
         // Extra metadata is attached only when the decoder supplied it.
         if (pdf417ResultMetadata != null)
            result.putMetadata(ResultMetadata.PDF417_EXTRA_METADATA, pdf417ResultMetadata);
         result.putMetadata(ResultMetadata.ORIENTATION, detectionResult.getOrientation());
         result.putMetadata(ResultMetadata.SYMBOLOGY_IDENTIFIER,
            "]L" + decoderResult.getSymbologyIdentifier());
         results.add(result);
      }
      return results.toArray(EMPTY_RESULTS);
   }

   /**
    * Widest horizontal span among four point pairs. Pairs 6-2 and 7-3 are scaled by 17/18 before
    * comparing.
    */
   public static int maxSpan(ResultPoint[] points) {
      int distance1 = pixelDistance(points[0], points[4]);
      // Multiply before dividing so truncation happens once: 35 px gives 595 / 18 = 33, where 35 /
      // 18 * 17 would give 17.
      int distance2 = pixelDistance(points[6], points[2]) * 17 / 18;
      int distance3 = pixelDistance(points[1], points[5]);
      int distance4 = pixelDistance(points[7], points[3]) * 17 / 18;
      return Math.max(Math.max(distance1, distance2), Math.max(distance3, distance4));
   }

   /**
    * Measures only horizontal distance, truncated toward zero. A null point yields 0, so it cannot
    * raise maxSpan.
    */
   public static int pixelDistance(ResultPoint a, ResultPoint b) {
      if (a == null || b == null) {
         return 0;
      }
      return (int) Math.abs(a.getX() - b.getX());
   }

   /**
    * Narrowest of the same four spans maxSpan measures, with the same 17/18 scaling.
    */
   public static int minSpan(ResultPoint[] points) {
      int distance1 = minDistance(points[0], points[4]);
      int distance2 = minDistance(points[6], points[2]) * 17 / 18;
      int distance3 = minDistance(points[1], points[5]);
      int distance4 = minDistance(points[7], points[3]) * 17 / 18;
      return Math.min(Math.min(distance1, distance2), Math.min(distance3, distance4));
   }

   /**
    * Same measure as pixelDistance, but a null point yields Integer.MAX_VALUE instead of 0.
    */
   public static int minDistance(ResultPoint a, ResultPoint b) {
      if (a == null || b == null) {
         return Integer.MAX_VALUE;
      }
      return (int) Math.abs(a.getX() - b.getX());
   }

   @Override
   public Result[] decode(BinaryImage image) throws NotFound {
      return decode(image, null);
   }

   /**
    * Checksum and format failures become NotFound, so callers see one failure type. An empty
    * detection returns an empty array.
    */
   @Override
   public Result[] decode(BinaryImage image, Map<DecodeHint,?> hints) throws NotFound {
      try {
         return decodeInternal(image, hints, true);
      } catch (ChecksumFailure|FormatFailure e) {
         throw NotFound.getNotFoundInstance();
      }
   }

   @Override
   public Result decodeSingle(BinaryImage image) throws NotFound, ChecksumFailure, FormatFailure {
      return decodeSingle(image, null);
   }

   /**
    * Unlike decode, checksum and format failures propagate here. An empty result, or a null first
    * entry, becomes NotFound.
    */
   @Override
   public Result decodeSingle(BinaryImage image, Map<DecodeHint,?> hints) throws NotFound, ChecksumFailure, FormatFailure {
      Result[] results = decodeInternal(image, hints, false);
      if (results.length == 0 || results[0] == null) {
         throw NotFound.getNotFoundInstance();
      }
      return results[0];
   }

   @Override
   public void reset() {
      // nothing needs to be reset
   }

}
