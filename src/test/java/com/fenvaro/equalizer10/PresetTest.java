/*
 * Tests the preset menu: choosing, saving, replacing, renaming and deleting, each checked against
 * the service's bands, the labels, the preset name and what PresetStore holds. menu opens the
 * popup and returns its list, save sets band 1 to 15 and goes through the save dialog, and stored
 * reads the store back as one "name b1 b2 b3 b4 b5" string per preset. The tests expect ten
 * built-in presets at positions 0 to 9, Rock at 9, and user presets after them.
 */
package com.fenvaro.equalizer10;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;

import com.mmstudio.bass.booster.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.Preset;
import unnamed.PresetStore;

public class PresetTest extends Launch
{
  private ListView menu()
  {
    view(R.id.preset_layout).performClick();
    return popup().findViewById(R.id.preset_list);
  }

  private List<String> stored()
  {
    List<String> presets = new ArrayList<String>();
    // A new store is opened on each call so that the read shows what the screen has written, and
    // it is closed before the strings are returned.
    PresetStore store = new PresetStore(app());
    for (Preset p : store.loadPresets())
    {
      presets.add(p.getName() + " " + p.getBand1() + " " + p.getBand2() + " " + p.getBand3() + " " + p.getBand4() + " " + p.getBand5());
    }
    store.close();
    return presets;
  }

  // Types a name into the latest dialog and presses the given button.
  private void enter(String name, int button)
  {
    // The latest dialog is the one the last click opened.
    Dialog dialog = ShadowDialog.getLatestDialog();
    ((EditText) dialog.findViewById(R.id.rename_etv)).setText(name);
    dialog.findViewById(button).performClick();
  }

  // Band 1 at 15 dB, then the menu's save row with that name.
  private void save(String name)
  {
    launch();
    drag(R.id.eq_bar1, 0.5f, 0.5f, 0.5f, 0f);
    menu();
    popup().findViewById(R.id.save_user).performClick();
    enter(name, R.id.save);
  }

  @Test
  public void choosingAPresetSetsTheBarsTheBandsAndTheLabel() throws Exception
  {
    launch();
    // Position 9 of the list is Rock.
    menu().performItemClick(null, 9, 9);
    int[] rock = {5, 3, -1, 3, 5};
    for (int band = 0; band < 5; band++)
    {
      assertEquals(rock[band], eq.getBandLevel(band));
      assertEquals("" + rock[band], text(LABELS[band]));
    }
    assertEquals("Rock", text(R.id.preset_tv));
  }

  @Test
  public void savingAddsThePresetUnderANewNameAndRefusesAnEmptyOne()
  {
    // An empty name is refused with the hint toast and nothing is stored; the next enter then
    // types into the same latest dialog.
    save("");
    assertEquals(activity.getString(R.string.enter_preset_name_hint), ShadowToast.getTextOfLatestToast());
    assertEquals(10, stored().size());
    enter("Mine", R.id.save);
    assertEquals("Mine", text(R.id.preset_tv));
    ListView list = menu();
    assertEquals(11, list.getCount());
    assertEquals("Mine", ((Preset) list.getItemAtPosition(10)).getName());
    // Band 1 at 15 and the other four at 0, stored after the ten built-in presets.
    assertEquals("Mine 15 0 0 0 0", stored().get(10));
  }

  @Test
  public void savingUnderATakenNameReplacesThatPreset()
  {
    // Rock is already taken, so a dialog with a replace button follows; replacing writes the user
    // levels over position 9 and the count stays at 10.
    save("Rock");
    ShadowDialog.getLatestDialog().findViewById(R.id.replace).performClick();
    assertEquals("Rock 15 0 0 0 0", stored().get(9));
    assertEquals(10, stored().size());
    assertEquals("Rock", text(R.id.preset_tv));
  }

  @Test
  public void longPressRenamesAndDeletesOnlyUserPresets()
  {
    save("Mine");
    ListView list = menu();
    // A built-in preset at position 9 is refused with a toast instead of opening the edit dialog.
    list.getOnItemLongClickListener().onItemLongClick(list, null, 9, 9);
    assertEquals(activity.getString(R.string.preset_no_edited_no_Deleted), ShadowToast.getTextOfLatestToast());
    List<String> before = stored();
    list.getOnItemLongClickListener().onItemLongClick(list, null, 10, 10);
    // Renaming the user preset to a taken name is refused: the store is unchanged and the label
    // still reads Mine.
    enter("Rock", R.id.save);
    assertEquals(activity.getString(R.string.toast_isHavePreset), ShadowToast.getTextOfLatestToast());
    assertEquals(before, stored());
    assertEquals("Mine", text(R.id.preset_tv));
    enter("Yours", R.id.save);
    assertEquals("Yours 15 0 0 0 0", stored().get(10));
    assertEquals("Yours", text(R.id.preset_tv));
    list = menu();
    list.getOnItemLongClickListener().onItemLongClick(list, null, 10, 10);
    // Deleting the user preset brings the store back to ten and the name back to "user".
    ShadowDialog.getLatestDialog().findViewById(R.id.delete).performClick();
    assertEquals(10, stored().size());
    assertEquals("user", text(R.id.preset_tv));
  }
}
