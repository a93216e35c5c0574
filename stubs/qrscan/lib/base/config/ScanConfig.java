package qrscan.lib.base.config;

import qrscan.lib.base.R;

/**
 * Stand-in for the scanner base library's scan settings (qrscan.lib.base.config.ScanConfig): the
 * viewfinder's corner, border and laser colours as colour resource ids.
 */
public class ScanConfig {

    public int getCornerColor() {
        return R.color.scan_corner_color;
    }

    public int getFrameColor() {
        return R.color.scan_frame_color;
    }

    public int getLaserColor() {
        return R.color.scan_laser_color;
    }
}
