// Stand-in for the video transformer's step to the next item of a sequence; offsetUs sums the finished items.
package app.sequence;

public final class SequenceStep {
    public final SequenceLoader sequence;
    public long offsetUs;

    public SequenceStep(SequenceLoader sequence) {
        this.sequence = sequence;
    }
}
