// Stand-in for the video transformer's export request (TransformationRequest); null MIME types keep the input's.
package transform;

public final class ExportRequest {
    public final int outputHeight;
    public final int hdrMode;
    public final String audioMimeType;
    public final String videoMimeType;

    public ExportRequest(int outputHeight, int hdrMode, String audioMimeType, String videoMimeType) {
        this.outputHeight = outputHeight;
        this.hdrMode = hdrMode;
        this.audioMimeType = audioMimeType;
        this.videoMimeType = videoMimeType;
    }
}
