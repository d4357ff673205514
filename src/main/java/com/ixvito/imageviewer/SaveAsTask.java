/*
 * Runs a save-as off the main thread. It calls F11 with the path, format, compression and
 * autoBitDepth flag fixed at construction, then hands the integer result, the path and itself to
 * SaveAsResultTask on the main handler.
 */
package com.ixvito.imageviewer;

final class SaveAsTask implements Runnable {
  final Play play;

  final int format, compression;
  private final boolean autoBitDepth;
  private final String path;

  SaveAsTask(final Play play, final String path, final int format,
      final int compression, final boolean autoBitDepth) {
    this.play = play;
    this.path = path;
    this.format = format;
    this.compression = compression;
    this.autoBitDepth = autoBitDepth;
  }

  @Override
  public final void run() {
    // The result code is passed on unchanged; SaveAsResultTask treats 0 as success.
    final int result = Play.PlasmaView.F11(this.path, this.format,
        this.compression, this.autoBitDepth);
    // Posting to mainHandler moves the toast and share intent off this thread.
    Play.mainHandler.post(new SaveAsResultTask(this, result, this.path));
  }
}
