/*
 * Turns raw detector output into debounced triggers. findObject counts label matches whose
 * probability is at least mProbThreshold across successive arrays, and returns true once the count
 * reaches mTriggerCount, then resets it. findObjectWithFace also requires a face at or above
 * mFaceProbThreshold in the same array. The counter lives in the shared singleton, so calls for
 * different labels feed one count.
 */
package syretix.vision.objectdetector;

public class ObjectDetectorHelper {
    private static ObjectDetectorHelper instance = null;
    private float  mFaceProbThreshold = 0.95f;
    private float  mProbThreshold = 0.99f;
    private int    mTriggerCount = 2;
    private int    mDetectedCount;

    public static ObjectDetectorHelper getInstance() {
        if (instance == null) {
            instance = new ObjectDetectorHelper();
        }
        return instance;
    }

    public float getFaceProbThreshold() {
        return mFaceProbThreshold;
    }

    public void setFaceProbThreshold(float faceProbThreshold) {
        // Clamps the threshold into [0, 1]; for example, 1.3 is stored as 1.
        if (faceProbThreshold < 0)
            mFaceProbThreshold = 0;
        else if (faceProbThreshold > 1)
            mFaceProbThreshold = 1;
        else
            this.mFaceProbThreshold = faceProbThreshold;
    }

    public float getProbThreshold() {
        return mProbThreshold;
    }

    public void setProbThreshold(float probThreshold) {
        if (probThreshold < 0)
            mProbThreshold = 0;
        else if (probThreshold > 1)
            mProbThreshold = 1;
        else
            this.mProbThreshold = probThreshold;
    }

    public int getTriggerCount() {
        return mTriggerCount;
    }

    /**
     * Clearing mDetectedCount here stops progress made under the old count from counting toward
     * the new one. A count of 1 or less makes the first match trigger.
     */
    public void setTriggerCount(int triggerCount) {
        this.mTriggerCount = triggerCount;
        mDetectedCount = 0;
    }

    /**
     * Each matching object adds one to the count, even several in the same array. With
     * mTriggerCount=2, one array holding two OK objects at 0.995 returns true at once. An array
     * with no match clears the count. An empty array returns false.
     */
    public boolean findObject(int objectLabel, DetectedObject[] objects)
    {
        boolean foundObject = false;
        for (DetectedObject obj : objects) {
            if (obj.label == objectLabel && obj.prob >= mProbThreshold) {
                foundObject = true;
                mDetectedCount++;
                if (mDetectedCount >= mTriggerCount) {
                    mDetectedCount = 0;
                    return true;
                }
            }
        }

        if (!foundObject)
            mDetectedCount = 0;
        return false;
    }

    public boolean findObjectWithFace(int objectLabel, DetectedObject[] objects)
    {
        if (containFaceInObjects(objects))
            return findObject(objectLabel, objects);
        // A frame without a confident face also breaks the run of matches, so the count starts
        // again.
        mDetectedCount = 0;
        return false;
    }

    private boolean containFaceInObjects(DetectedObject[] objects)
    {
        for (DetectedObject obj : objects) {
            if (obj.label == ObjectDetector.OBJECT_LABEL_FACE && obj.prob >= mFaceProbThreshold)
                return true;
        }
        return false;
    }
}
