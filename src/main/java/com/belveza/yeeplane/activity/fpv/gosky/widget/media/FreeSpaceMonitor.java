package com.belveza.yeeplane.activity.fpv.gosky.widget.media;

/** Free storage monitor; PreviewActivity only declares a field of this type. */
public class FreeSpaceMonitor {
}
