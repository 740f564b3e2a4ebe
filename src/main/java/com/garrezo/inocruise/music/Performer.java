package com.garrezo.inocruise.music;

import javax.annotation.Nullable;

/**
 * Something that may be playing an instrument.
 */
public interface Performer {
  /**
   * The style of instrument being played, or null when nothing is playing.
   * 
   * @return its style, or null
   */
  @Nullable
  InstrumentItem.Style playing();
}
