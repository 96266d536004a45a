/*
 * Wraps a component's factory so that each create call is recorded as a named Android trace
 * section.
 */
package app.tracing;

import android.os.Trace;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;

public final class TracedCall implements ComponentFactory {
  public final String sectionName;
  public final Component delegate;

  public TracedCall(String sectionName, Component delegate) {
    this.sectionName = sectionName;
    this.delegate = delegate;
  }

  @Override
  public Object create(ComponentContainer context) {
    try {
      Trace.beginSection(sectionName);
      // The factory is looked up from the delegate on each call, and endSection runs in finally,
      // so the section closes even when create throws.
      ComponentFactory traced = delegate.getFactory();
      return traced.create(context);
    } finally {
      Trace.endSection();
    }
  }
}
