package unnamed;

// EQActivity and its comments fix what each call means, whatever its name says:
// getBandCount, getCurrentPreset and usePreset read the music stream's volume step, read its
// maximum step and set the step; getAudioSessionId and getState read the bass boost and
// virtualizer strengths (0 to 1000). Band levels are in whole dB.
interface IEqualizerService
{
  boolean isEnabled();
  void setEnabled(boolean enabled);
  int getBandLevel(int band);
  void setBandLevel(int band, int level);
  int getBandCount();
  int getCurrentPreset();
  void usePreset(int step);
  int getAudioSessionId();
  void setBassBoostLevel(int strength);
  void setBassBoostEnabled(boolean enabled);
  int getState();
  void setVirtualizerStrength(int strength);
}
