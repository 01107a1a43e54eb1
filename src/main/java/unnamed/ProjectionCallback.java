package unnamed;

import android.media.projection.MediaProjection;

import com.syrono.accessible_pdf_app.SystemAudioCaptureService;

/**
 * Stops the service when the projection stops, for example when the user revokes it.
 */
public final class ProjectionCallback extends MediaProjection.Callback {

    public final SystemAudioCaptureService service;

    public ProjectionCallback(SystemAudioCaptureService service) {
        this.service = service;
    }

    @Override
    public final void onStop() {
        service.stopSelf();
    }
}
