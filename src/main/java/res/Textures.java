package res;

import com.ixteto.spider.R;

/**
 * Drawables of the store catalog. Names the shipped catalog does not use share one placeholder.
 */
public final class Textures
{
    public static final int iconContractions = R.drawable.store_placeholder;
    public static final int qrContractions = R.drawable.store_placeholder;
    public static final int iconScopa = R.drawable.store_placeholder;
    public static final int qrScopa = R.drawable.store_placeholder;
    public static final int iconScopa15 = R.drawable.store_placeholder;
    public static final int qrScopa15 = R.drawable.store_placeholder;
    public static final int iconBriscola = R.drawable.store_placeholder;
    public static final int qrBriscola = R.drawable.store_placeholder;
    public static final int iconWeight = R.drawable.store_icon_weight;
    public static final int qrWeight = R.drawable.store_qr_weight;
    public static final int iconMemory = R.drawable.store_icon_memory;
    public static final int qrMemory = R.drawable.store_qr_memory;
    public static final int iconSudoku = R.drawable.store_icon_sudoku;
    public static final int qrSudoku = R.drawable.store_qr_sudoku;
    public static final int iconFifteen = R.drawable.store_placeholder;
    public static final int qrFifteen = R.drawable.store_placeholder;
    public static final int iconTicTacToe = R.drawable.store_icon_tris;
    public static final int qrTicTacToe = R.drawable.store_qr_tris;
    public static final int iconFreecell = R.drawable.store_icon_freecell;
    public static final int qrFreecell = R.drawable.store_qr_freecell;
    public static final int iconApBrowser = R.drawable.store_placeholder;
    public static final int qrApBrowser = R.drawable.store_placeholder;
    public static final int iconBmi = R.drawable.store_icon_bmi;
    public static final int qrBmi = R.drawable.store_qr_bmi;
    public static final int iconSpider = R.drawable.store_placeholder;
    public static final int qrSpider = R.drawable.store_placeholder;
    public static final int iconCrosswords = R.drawable.store_placeholder;
    public static final int qrCrosswords = R.drawable.store_placeholder;
    public static final int iconPressione = R.drawable.store_placeholder;
    public static final int qrPressione = R.drawable.store_placeholder;
    public static final int iconMazes = R.drawable.store_placeholder;
    public static final int qrMazes = R.drawable.store_placeholder;
    public static final int iconMines = R.drawable.store_placeholder;
    public static final int qrMines = R.drawable.store_placeholder;
    public static final int iconCheckers = R.drawable.store_icon_checkers;
    public static final int qrCheckers = R.drawable.store_qr_checkers;
    public static final int previewMazes = R.drawable.store_placeholder;
    public static final int previewCrosswords = R.drawable.store_placeholder;
    public static final int previewScopa = R.drawable.store_placeholder;
    public static final int previewScopa15 = R.drawable.store_placeholder;
    public static final int previewBriscola = R.drawable.store_placeholder;
    public static final int previewFreecell = R.drawable.store_preview_freecell;
    public static final int previewSpider = R.drawable.store_placeholder;
    public static final int previewMemory = R.drawable.store_preview_memory;
    public static final int previewSudoku = R.drawable.store_preview_sudoku;
    public static final int previewFifteen = R.drawable.store_placeholder;
    public static final int previewTicTacToe = R.drawable.store_preview_tris;
    public static final int previewWeight = R.drawable.store_preview_weight;
    public static final int previewBmi = R.drawable.store_preview_bmi;
    public static final int previewContractions = R.drawable.store_placeholder;
    public static final int previewPentola = R.drawable.store_placeholder;
    public static final int previewNetwork = R.drawable.store_placeholder;
    public static final int previewMines = R.drawable.store_placeholder;
    public static final int previewCheckers = R.drawable.store_preview_checkers;
    public static final int iconPeriodicTable = R.drawable.store_placeholder;
    public static final int previewPeriodicTable = R.drawable.store_placeholder;
    public static final int qrPeriodicTable = R.drawable.store_placeholder;
    public static final int iconSeven = R.drawable.store_placeholder;
    public static final int previewSeven = R.drawable.store_placeholder;
    public static final int qrSeven = R.drawable.store_placeholder;
}
