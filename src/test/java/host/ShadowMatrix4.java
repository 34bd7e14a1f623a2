/*
 * Robolectric swaps libGDX Matrix4's static natives for these Java bodies. Each works on float[16]
 * arrays in column-major order, where element (row, column) sits at column * 4 + row. mul and inv
 * write their result back into their first array. Every mulVec, prj and rot overload goes through
 * transform, and they differ only in w (1 for points, 0 for directions) and in whether to divide
 * by the projected w. inv and det both run Gaussian elimination with partial pivoting in double
 * precision.
 */
package host;

import com.badlogic.gdx.math.Matrix4;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host's part for libGDX: Matrix4's natives in Java (column-major 4x4 matrices, as libGDX keeps
 * them), since the desktop natives that run here lack some of them.
 */
@Implements(Matrix4.class)
public class ShadowMatrix4 {

    /**
     * Sets mata to mata times matb: each result(row, column) is the sum over k of a(row, k) times
     * b(k, column).
     */
    @Implementation
    protected static void mul(float[] mata, float[] matb) {
        // A separate result array is needed because mata is read for every entry while being the
        // output.
        float[] result = new float[16];
        for (int column = 0; column < 4; column++) {
            for (int row = 0; row < 4; row++) {
                float sum = 0;
                for (int k = 0; k < 4; k++) {
                    sum += mata[k * 4 + row] * matb[column * 4 + k];
                }
                result[column * 4 + row] = sum;
            }
        }
        System.arraycopy(result, 0, mata, 0, 16);
    }

    @Implementation
    protected static void mulVec(float[] mat, float[] vec) {
        // One vector at offset 0, stride 3, taken as a point, so translation applies.
        transform(mat, vec, 0, 1, 3, 1, false);
    }

    @Implementation
    protected static void mulVec(float[] mat, float[] vecs, int offset, int numVecs, int stride) {
        transform(mat, vecs, offset, numVecs, stride, 1, false);
    }

    @Implementation
    protected static void prj(float[] mat, float[] vec) {
        transform(mat, vec, 0, 1, 3, 1, true);
    }

    @Implementation
    protected static void prj(float[] mat, float[] vecs, int offset, int numVecs, int stride) {
        transform(mat, vecs, offset, numVecs, stride, 1, true);
    }

    @Implementation
    protected static void rot(float[] mat, float[] vec) {
        // A w of 0 leaves out mat[12..14], so only rotation and scale act on the vector.
        transform(mat, vec, 0, 1, 3, 0, false);
    }

    @Implementation
    protected static void rot(float[] mat, float[] vecs, int offset, int numVecs, int stride) {
        transform(mat, vecs, offset, numVecs, stride, 0, false);
    }

    @Implementation
    protected static boolean inv(float[] values) {
        // Builds the augmented matrix [A | I] in row-major rows of 8, transposing from the
        // column-major input.
        double[][] a = new double[4][8];
        for (int row = 0; row < 4; row++) {
            for (int column = 0; column < 4; column++) {
                a[row][column] = values[column * 4 + row];
            }
            a[row][4 + row] = 1;
        }
        for (int pivot = 0; pivot < 4; pivot++) {
            // Picks the row with the largest absolute value in the pivot column, which keeps the
            // division steps stable.
            int best = pivot;
            for (int row = pivot + 1; row < 4; row++) {
                if (Math.abs(a[row][pivot]) > Math.abs(a[best][pivot])) {
                    best = row;
                }
            }
            // Only an exact zero counts as singular; values is written only at the end, so a false
            // return leaves it unchanged.
            if (a[best][pivot] == 0) {
                return false;
            }
            double[] swap = a[pivot];
            a[pivot] = a[best];
            a[best] = swap;
            double scale = a[pivot][pivot];
            for (int column = 0; column < 8; column++) {
                a[pivot][column] /= scale;
            }
            for (int row = 0; row < 4; row++) {
                double factor = a[row][pivot];
                if (row != pivot && factor != 0) {
                    for (int column = 0; column < 8; column++) {
                        a[row][column] -= factor * a[pivot][column];
                    }
                }
            }
        }
        // Copies the right half back in column-major order.
        for (int row = 0; row < 4; row++) {
            for (int column = 0; column < 4; column++) {
                values[column * 4 + row] = (float) a[row][4 + column];
            }
        }
        return true;
    }

    @Implementation
    protected static float det(float[] values) {
        double[][] a = new double[4][4];
        for (int i = 0; i < 16; i++) {
            // Index i holds row i % 4 and column i / 4.
            a[i % 4][i / 4] = values[i];
        }
        double det = 1;
        for (int pivot = 0; pivot < 4; pivot++) {
            int best = pivot;
            for (int row = pivot + 1; row < 4; row++) {
                if (Math.abs(a[row][pivot]) > Math.abs(a[best][pivot])) {
                    best = row;
                }
            }
            if (a[best][pivot] == 0) {
                return 0;
            }
            // Each row swap flips the determinant's sign.
            if (best != pivot) {
                double[] swap = a[pivot];
                a[pivot] = a[best];
                a[best] = swap;
                det = -det;
            }
            // The determinant is the signed product of the pivots; diag(2, 3, 1, 1) gives 2 * 3 =
            // 6.
            det *= a[pivot][pivot];
            // Here only the rows below the pivot are cleared, which leaves an upper-triangular
            // matrix.
            for (int row = pivot + 1; row < 4; row++) {
                double factor = a[row][pivot] / a[pivot][pivot];
                for (int column = pivot; column < 4; column++) {
                    a[row][column] -= factor * a[pivot][column];
                }
            }
        }
        return (float) det;
    }

    /** Each vector (x, y, z) becomes mat * (x, y, z, w); with project, divided by the result's w. */
    private static void transform(float[] mat, float[] vecs, int offset, int numVecs, int stride, float w,
                                  boolean project) {
        for (int i = 0; i < numVecs; i++) {
            int at = offset + i * stride;
            float x = vecs[at], y = vecs[at + 1], z = vecs[at + 2];
            // The divisor is mat's fourth row applied to (x, y, z, 1); for a matrix whose fourth
            // row is (0, 0, 0, 1) it is 1, and the point is unchanged.
            float scale = project ? 1f / (x * mat[3] + y * mat[7] + z * mat[11] + mat[15]) : 1f;
            for (int row = 0; row < 3; row++) {
                // Only x, y and z are stored; the fourth component is not kept.
                vecs[at + row] = (x * mat[row] + y * mat[4 + row] + z * mat[8 + row] + w * mat[12 + row]) * scale;
            }
        }
    }
}
