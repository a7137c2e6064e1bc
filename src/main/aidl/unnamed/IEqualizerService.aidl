package unnamed;

// The volume is the music stream's step; the bass boost and virtualizer strengths run from 0 to
// 1000. Band levels are in whole dB.
interface IEqualizerService
{
  boolean isEnabled();
  void setEnabled(boolean enabled);
  int getBandLevel(int band);
  void setBandLevel(int band, int level);
  int getVolume();
  int getMaxVolume();
  void setVolume(int step);
  int getBassBoostLevel();
  void setBassBoostLevel(int strength);
  void setBassBoostEnabled(boolean enabled);
  int getVirtualizerStrength();
  void setVirtualizerStrength(int strength);
}
