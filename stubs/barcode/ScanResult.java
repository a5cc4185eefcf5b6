// Stand-in for zxing's ResultPoint: a possible result point found while scanning.
package barcode;

public final class ScanResult {
    public final float x;
    public final float y;

    public ScanResult(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
