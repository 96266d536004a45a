package app.tracing;

import android.os.Trace;

import components.EmptyModel;
import components.Invocation;
import components.PageContent;

public final class TracedCall implements EmptyModel {
  public final String sectionName;
  public final PageContent delegate;

  public TracedCall(String sectionName, PageContent delegate) {
    this.sectionName = sectionName;
    this.delegate = delegate;
  }

  /**
   * Opens a trace section around resolving and running the delegate; the finally ends it even when
   * either step throws.
   */
  @Override
  public Object runTraced(Invocation context) {
    try {
      Trace.beginSection(sectionName);
      EmptyModel traced = delegate.resolve();
      return traced.runTraced(context);
    } finally {
      Trace.endSection();
    }
  }
}
