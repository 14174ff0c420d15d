/*
 * Static theme data: one colour palette and an ordered table of named view specs built from image,
 * text, money, background, sized-element and composite ThemeStyle entries. Several entries chain
 * setters such as setShadow, setStroke, setGradient, setMaxWidth or enableReverse, and the chained
 * result is what goes into the array. ThemeStyle entries refer to other entries by their name
 * strings, so renaming an entry means updating every composite that lists it, and adding one means
 * picking a name not already used, since no name repeats in the table.
 */
package eu.dalnovel;

import unnamed.BackgroundStyle;
import unnamed.ImageStyle;
import unnamed.LayoutItem;
import unnamed.MoneyStyle;
import unnamed.SizedElement;
import unnamed.TextStyle2;
import unnamed.TextStyle3;
import unnamed.ThemeColors;
import unnamed.ThemeStyle;

/**
 * Declares only static fields, so nothing here depends on a LayoutItem instance being built.
 */
public class UiLayoutSpecs extends LayoutItem
{
  /**
   * A single palette. The values are written as negative decimal ints because any int with its top
   * bit set, such as a fully opaque ARGB value, is negative in Java; likewise -1 and 0xFFFFFFFF
   * are the same int.
   */
  public static ThemeColors[] colorPalettes = new ThemeColors[] {
    new ThemeColors(0, -857681, -676855, -2392792, -737188, -1612524, -6404860)
  };

  /**
   * The element type is TextStyle3, so every spec class and every chained setter result stored
   * here must be assignable to it. Each ThemeStyle lists names defined earlier in this array, with
   * null for empty slots; seven-name and four-name forms both occur, and view_quickmatch lists
   * text_quickmatch_desc three times. In every TextStyle2 entry the fourth and fifth arguments are
   * equal, since 0xFFFFFFFF is -1. pmenu_button passes 0 where other ImageStyle entries pass
   * drawable ids, and menu_button and menu_button_big differ only in their two size values.
   */
  public static TextStyle3[] viewSpecs = new TextStyle3[] {
    new ImageStyle("game_button", 2, 180, 180, R.drawable.btn_game_up, R.drawable.btn_game_down, 0.65625F, 200),
    new ImageStyle("menu_button", 2, 200, 200, R.drawable.btn_menu_up, R.drawable.btn_menu_down, 0.65625F, 200),
    new ImageStyle("menu_button_big", 2, 400, 400, R.drawable.btn_menu_up, R.drawable.btn_menu_down, 0.65625F, 200),
    new ImageStyle("menu_button_ply", 2, 312, 312, R.drawable.btn_ply_up, R.drawable.btn_ply_down, 1.0F, 200),
    new ImageStyle("pmenu_button", 2, 215, 215, 0, 0, 0.9F, 255),
    new TextStyle2("text_help", 1, 56, 0xFFFFFFFF, -1, 3, 0, 0, 0, 0, 8, 0).setMaxWidth(66.0F).setShadow(0xFF000000, 6.0F, -3.0F, 3.0F),
    new TextStyle2("text_result", 1, 64, 0xFFFFFFFF, -1, 3, 0, 0, 0, 0, 8, 0).setShadow(0xFF000000, 6.0F, 3.0F, 3.0F),
    new TextStyle2("text_result_small", 1, 50, 0xFFFFFFFF, -1, 3, 0, 0, 0, 0, 8, 0).setShadow(0xFF000000, 6.0F, 3.0F, 3.0F),
    new TextStyle2("text_result_small_right", 1, 50, 0xFFFFFFFF, -1, 3, 0, 0, 0, 0, 9, 0).setShadow(0xFF000000, 6.0F, 3.0F, 3.0F),
    new ImageStyle("button_result_help", 2, 90, 90, R.drawable.btn_game_up, R.drawable.btn_game_down, 0.65625F, 200),
    new TextStyle2("text_money", 1, 700, 0xFFFFFFFF, -1, 2, 0, 0, 0, 0, 2056, 0).setShadow(0xFF000000, 50.0F, 25.0F, 25.0F),
    new MoneyStyle("view_money", 2, 400, 100, 5, 0x00002000, R.drawable.icon_coin, R.drawable.icon_coin_small),
    new MoneyStyle("view_money_header", 2, 400, 150, 10, 0, R.drawable.icon_coin, R.drawable.icon_coin_small),
    new BackgroundStyle("background_item", 3, 10, 10).setStroke(12, -6950668, -15755778).setGradient(3, -6950668, -15755778, 4, 9).setShadow(0x4F000000, 12.0F, 0.0F, 10.0F),
    new SizedElement("image_shopitem", 2, 840, 0, 30, 30, 0, 0, 264, 0),
    new TextStyle2("text_shopitem_title", 1, 200, 0xFFFFFFFF, -1, 2, 0, 0, 30, 0, 2048, 1),
    new TextStyle2("text_shopitem_desc", 0, 175, 0xFFFFFFFF, -1, 2, 0, 60, 260, 0, 2051, 1),
    new SizedElement("image_currency", 2, 340, 0, -60, 40, 30, 0, 1281, 2),
    new TextStyle2("text_shopitem_price", 0, 180, 0xFFFFFFFF, -1, 2, 0, 60, 50, 0, 2049, 3),
    new ThemeStyle("view_shopitem", 3, 0, 230,
      "background_item", "image_shopitem", "image_currency", "text_shopitem_title", "text_shopitem_desc", "text_shopitem_price", null),
    new TextStyle2("text_voucher", 0, 50, 0xFFFFFFFF, -1, 3, 40, 40, 40, 40, 2051, 0),
    new ImageStyle("button_voucher", 2, 180, 180, R.drawable.btn_game_up, R.drawable.btn_game_down, 0.65625F, 200),
    new ThemeStyle("view_voucher", 3, 860, 460,
      "background_item", null, null, "text_voucher", null, null, null),
    new TextStyle2("text_shopdialog_price", 1, 50, 0xFFFFFFFF, -1, 3, 0, 150, 40, 0, 2049, 0),
    new SizedElement("image_dialogcurrency", 3, 130, 0, 0, 20, 20, 0, 1, 0),
    new TextStyle2("text_shopdialog_title", 1, 50, 0xFFFFFFFF, -1, 3, 50, 0, 40, 20, 2560, 1),
    new SizedElement("image_shopdialog", 2, 430, 0, 40, 0, 0, 0, 256, 2),
    new TextStyle2("text_shopdialog_desc", 0, 50, 0xFFFFFFFF, -1, 3, 10, 30, 0, 0, 2051, 3),
    new ThemeStyle("view_shopdialog", 3, 860, 460,
      "background_item", "image_shopdialog", "image_dialogcurrency", "text_shopdialog_title", "text_shopdialog_desc", "text_shopdialog_price", null),
    new BackgroundStyle("background_rate", 3, 10, 10).setStroke(36, -17268, -4930).setGradient(3, -17268, -4930, 0, 5).setShadow(0x4F000000, 12.0F, 0.0F, 10.0F),
    new TextStyle2("text_ratedialog_title", 1, 60, 0xFFFFFFFF, -1, 3, 50, 50, 40, 20, 2560, 1).setShadow(0xFF000000, 6.0F, 3.0F, 3.0F),
    new TextStyle2("text_ratedialog_desc", 0, 55, 0xFFFFFFFF, -1, 3, 30, 30, 0, 0, 2563, 2).setShadow(0xFF000000, 6.0F, 3.0F, 3.0F),
    new SizedElement("image_ratedialog", 3, 400, 0, 0, 0, 0, 0, 518, 3),
    new ThemeStyle("view_ratedialog", 3, 860, 400,
      "background_rate", "image_ratedialog", null, "text_ratedialog_title", "text_ratedialog_desc", null, null).enableReverse(),
    new TextStyle2("text_rewarddlg_title", 1, 50, 0xFFFFFFFF, -1, 3, 0, 0, 20, 20, 2562, 0),
    new TextStyle2("text_rewarddlg_desc", 0, 50, 0xFFFFFFFF, -1, 3, 30, 30, 0, 0, 2563, 1),
    new SizedElement("image_rewarddlg_days", 2, 1500, 0, 0, 0, 10, 10, 514, 2),
    new SizedElement("image_rewarddlg_coins", 2, 430, 0, 30, 0, 0, 0, 256, 3),
    new TextStyle2("text_rewarddlg_result", 0, 50, 0xFFFFFFFF, -1, 3, 30, 30, 0, 0, 2051, 4),
    new ThemeStyle("view_rewarddialog", 3, 860, 540,
      "background_item", "image_rewarddlg_days", "image_rewarddlg_coins", "text_rewarddlg_title", "text_rewarddlg_desc", "text_rewarddlg_result", null),
    new SizedElement("image_progress", 2, 0, 900, 80, 80, 0, 0, 257, 0),
    new TextStyle2("text_progress", 1, 650, 0xFFFFFFFF, -1, 2, 0, 0, 0, 0, 2057, 0).setShadow(0xFF000000, 50.0F, 25.0F, 25.0F),
    new ThemeStyle("view_progress", 3, 0, 100, null, "image_progress", "text_progress", null),
    new TextStyle2("text_newsitem_title", 1, 200, 0xFFFFFFFF, -1, 2, 0, 0, 30, 0, 2562, 1),
    new TextStyle2("text_newsitem_desc", 0, 175, 0xFFFFFFFF, -1, 2, 60, 60, 0, 0, 2051, 2),
    new ThemeStyle("view_newsitem", 3, 0, 230, "background_item", null, "text_newsitem_title", "text_newsitem_desc"),
    new TextStyle2("text_quickmatch_title", 1, 65, 0xFFFFFFFF, -1, 3, 10, 10, 10, 40, 2562, 0).setShadow(0xFF000000, 10.0F, 5.0F, 5.0F),
    new TextStyle2("text_quickmatch_desc", 1, 55, 0xFFFFFFFF, -1, 3, 10, 10, 0, 20, 2560, 1).setShadow(0xFF000000, 10.0F, 5.0F, 5.0F),
    new ThemeStyle("view_quickmatch", 3, 900, 500,
      null, null, null, "text_quickmatch_title", "text_quickmatch_desc", "text_quickmatch_desc", "text_quickmatch_desc"),
    new SizedElement("image_settingsitem", 2, 800, 0, 50, 50, 0, 0, 264, 0),
    new TextStyle2("text_settingsitem_title", 1, 65, 0xFFFFFFFF, -1, 3, 10, 10, 10, 10, 2056, 1).setShadow(0xFF000000, 10.0F, 5.0F, 5.0F),
    new ThemeStyle("view_settingsitem", 3, 0, 160,
      null, "image_settingsitem", null, "text_settingsitem_title", null, null, null),
    new TextStyle2("text_version", 1, 900, 1082163328, 1082163328, 2, 0, 0, 0, 0, 10, 0),
    new ThemeStyle("view_version", 3, 110, 40, null, null, "text_version", null),
  };
}
