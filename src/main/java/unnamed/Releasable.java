package unnamed;

/**
 * Tracks whether an object has been released.
 */
public abstract class Releasable {

    /**
     * Marks the object as released or not. Once marked as released,
     * ensureNotReleased throws IllegalStateException.
     *
     * @param released is a boolean value.
     */
    abstract void setReleased(boolean released);

    /**
     * Throws IllegalStateException if the object is marked as released.
     */
    public abstract void ensureNotReleased();

    public static Releasable create() {
        return new ReleasableImpl();
    }

    /**
     * Private, so only nested classes can extend Releasable; create() is the public way to get
     * one.
     */
    private Releasable() {
    }

    static class ReleasableImpl extends Releasable {

        /**
         * Volatile so a release set on one thread is seen by ensureNotReleased on other threads.
         */
        private volatile boolean released;

        @Override
        public void ensureNotReleased() {
            if (released) {
                throw new IllegalStateException("Already released");
            }
        }

        @Override
        public void setReleased(boolean released) {
            this.released = released;
        }
    }

}
