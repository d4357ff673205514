package com.ixvito.imageviewer;

final class SaveAsTask implements Runnable {
  final Play play;

  final int accuracy, format;
  private final boolean quality;
  private final String path;

  SaveAsTask(final Play play2, final String str, final int acc,
      final int fmt, final boolean qual) {
    this.play = play2;
    this.path = str;
    this.accuracy = acc;
    this.format = fmt;
    this.quality = qual;
  }

  @Override
  public final void run() {
    // The result code is passed on unchanged; SaveAsResultTask treats 0 as success.
    final int result = Play.PlasmaView.F11(this.path, this.accuracy,
        this.format, this.quality);
    // Posting to mainHandler moves the toast and share intent off this thread.
    Play.mainHandler.post(new SaveAsResultTask(this, result, this.path));
  }
}
