package syretix.vision.objectdetector;

/**
 * One detected object: its label (ObjectDetector.OBJECT_LABEL_*) and probability (0 to 1).
 */
public class DetectedObject {
    public int label;
    public float prob;

    public DetectedObject(int label, float prob) {
        this.label = label;
        this.prob = prob;
    }
}
