/**
 * A region of the play area to flush; empty when it has no area.
 */
public final class DirtyRect {
    int left;
    int top;
    int right;
    int bottom;

    // Grows to cover the given rectangle as well, so every region marked in a frame is flushed.
    void set(int left, int top, int right, int bottom) {
        if (this.right <= this.left || this.bottom <= this.top) {
            this.left = left;
            this.top = top;
            this.right = right;
            this.bottom = bottom;
        } else {
            this.left = Math.min(this.left, left);
            this.top = Math.min(this.top, top);
            this.right = Math.max(this.right, right);
            this.bottom = Math.max(this.bottom, bottom);
        }
    }

    void clear() {
        this.left = 0;
        this.top = 0;
        this.right = 0;
        this.bottom = 0;
    }
}
