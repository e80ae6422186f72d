/*
 * Shows per-cell voltages and pack temperatures taken from register values. The values live in
 * registerRanges, a fixed list of four-register blocks that initRegisterRanges sets up when the
 * view is created. formatRegister finds one address across those blocks and formats it as text.
 * updateStatCards fills the three temperature cards. updateCellViews rebuilds the voltage summary
 * cards and the grid of VoltageBarView cells, four per row. Packets and refresh requests are
 * queued on msgHandler as messages 1 and 2, and msgHandler exists only after createView() has run.
 */
package app.ble.scan;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.brisara.ydebms001.R;
import com.brisara.ydebms001.StatCardView;

import java.util.ArrayList;

import protocol.BatteryPacket;
import protocol.BatteryDataHandler;

public class CellVoltageFragment extends BaseFragment implements BatteryDataHandler {

    public View rootView;
    public Toast toast;
    public MessageHandler msgHandler;
    public ArrayList<RegisterRange> registerRanges;
    public LinearLayout mainLayout;
    public boolean hasData = false;
    public int lastIndex = 0;
    // Cell balancing flags
    public final int[] balancing = new int[64];

    /**
     * Checks each block's count addresses in list order and returns null when no block covers the
     * address or that block has no values yet. With signed > 0, a raw value above 32767 is read as
     * 16-bit two's complement, so 65535 becomes -1. With divisor > 0, the number of decimals is
     * the digit count of divisor minus one, so 3712 with divisor 1000 gives "%.3f" and "3.712". A
     * divisor of 0 returns the plain integer.
     */
    public final String formatRegister(int address, int divisor, int signed) {
        for (int i=0; i<registerRanges.size(); i++) {
            for (int j=0; j<registerRanges.get(i).count; j++) {
                if (address == registerRanges.get(i).start + j) {
                    if (registerRanges.get(i).values.size() > 0) {
                        int value = registerRanges.get(i).values.get(j);
                        if (signed > 0) {
                            if (value > 32767) value = value - 65536;
                        } else
                            value = registerRanges.get(i).values.get(j);
                        return (divisor > 0) ? String.format("%." + (Integer.toString(divisor).length() - 1) + "f", (float)(value * 1f) / (float)divisor) : String.valueOf(value);
                    }
                }
            }
        }
        return null;
    }

    /**
     * The list object is reused, but its blocks are replaced with new empty ones, so any earlier
     * readings are discarded. None of the thirteen blocks overlap, so their order does not change
     * what formatRegister finds.
     */
    public final void initRegisterRanges() {
        if (registerRanges == null)
            registerRanges = new ArrayList<>();
        else
            registerRanges.clear();

        registerRanges.add(new RegisterRange(0x00));
        registerRanges.add(new RegisterRange(0x04));
        registerRanges.add(new RegisterRange(0x60));
        registerRanges.add(new RegisterRange(0x66));
        registerRanges.add(new RegisterRange(0x16E));
        registerRanges.add(new RegisterRange(0x70));
        registerRanges.add(new RegisterRange(0x74));
        registerRanges.add(new RegisterRange(0x50));
        registerRanges.add(new RegisterRange(0x54));
        registerRanges.add(new RegisterRange(0x58));
        registerRanges.add(new RegisterRange(0x5C));
        registerRanges.add(new RegisterRange(0x08));
        registerRanges.add(new RegisterRange(0x0C));
    }

    /**
     * Returns early and leaves the cards untouched if address 0x60 or 0x61 has no reading yet.
     * Temperatures are stored in tenths of a degree: a raw 253 becomes 25.3.
     */
    public final void updateStatCards() {
        double dCT;
        double[] dterature;
        String[] terature;

        String _MSTAT_M = formatRegister(0x60, 0, 0);
        if (_MSTAT_M == null)
            return;
        dCT = Integer.parseInt(_MSTAT_M) / 10.0;

        String _CellCount_M = formatRegister(0x61, 0, 0);
        if (_CellCount_M == null)
            return;
        int CellCount = Integer.parseInt(_CellCount_M);
        // A value outside 0 to 16 is treated as 0, which selects the two-sensor display below.
        if (CellCount < 0 || CellCount > 16)
            CellCount = 0;

        double[] ct = new double[16];
        // Reads all sixteen addresses from 0x50 to 0x5F, whatever the count is. The four blocks
        // covering them must already hold values, because a null lookup makes parseInt throw.
        for (int i = 0; i < 16; i++)
            ct[i] = Integer.parseInt(formatRegister(0x50 + i, 0, 0)) / 10.0;

        // Max and min are taken over all sixteen readings, including any beyond the count.
        double ctMax = ct[0], ctMin = ctMax;
        for (int i = 1; i < 16; i++) {
            if (ct[i] > ctMax)
                ctMax = ct[i];
            if (ct[i] < ctMin)
                ctMin = ct[i];
        }

        StatCardView statCardView;

        // With a count above 2, the cards show the overall max and min. Otherwise they show the
        // first two sensors, each under its own label. The third card is always the 0x60 reading.
        if (CellCount > 2) {
            dterature = new double[]{ctMax, ctMin, dCT};
            terature = new String[]{n(R.string.stat_max_ct), n(R.string.stat_min_ct), "MOS"};
        } else {
            dterature = new double[]{ct[0], ct[1], dCT};
            terature = new String[]{n(R.string.stat_ct1), n(R.string.stat_ct2), "MOS"};
        }

        statCardView = rootView.findViewById(R.id.statMaxCT);
        String maxDesc = terature[0];
        TextView maxDescView = statCardView.descView;
        // The label is updated only if the card has a description view, and a null label is shown
        // as empty text.
        if (maxDescView != null) {
            if (maxDesc == null)
                maxDesc = "";
            statCardView.descText = maxDesc;
            maxDescView.setText(maxDesc);
        }
        statCardView.setValueText(String.format("%.1f\u2103", dterature[0]));

        statCardView = rootView.findViewById(R.id.statMinCT);
        String minDesc = terature[1];
        TextView minDescView = statCardView.descView;
        if (minDescView != null) {
            if (minDesc == null)
                minDesc = "";
            statCardView.descText = minDesc;
            minDescView.setText(minDesc);
        }
        statCardView.setValueText(String.format("%.1f\u2103", dterature[1]));

        statCardView = rootView.findViewById(R.id.statMosCT);
        String mosDesc = terature[2];
        TextView mosDescView = statCardView.descView;
        if (mosDescView != null) {
            if (mosDesc == null)
                mosDesc = "";
            statCardView.descText = mosDesc;
            mosDescView.setText(mosDesc);
        }
        statCardView.setValueText(String.format("%.1f\u2103", dterature[2]));
    }

    public final void updateCellViews() {
        LinearLayout llCells = null;
        VoltageBarView voltageBar;
        double[] vt;
        double maxVT;
        double minVT;
        double diffVT;
        StatCardView statCardView;

        // The grid is cleared first, so it stays empty if the early returns below are taken.
        mainLayout.removeAllViews();
        String _CellCount = formatRegister(0x63, 0, 0);
        if (_CellCount == null)
            return;

        int CellCount = Integer.parseInt(_CellCount);
        // The cell count at 0x63 must be between 1 and 64. Any other value leaves the grid empty
        // and the voltage cards unchanged.
        if (CellCount <= 0 || CellCount > balancing.length)
            return;
        vt = new double[CellCount];

        for (int i = 0; i < CellCount; i++) {
            // Raw cell values are in millivolts: 3312 becomes 3.312 V.
            vt[i] = Integer.parseInt(formatRegister(0x10 + i, 0, 0)) / 1000.0;
        }

        maxVT = vt[0];
        minVT = maxVT;
        for (int i = 1; i < CellCount; i++) {
            if (vt[i] > maxVT)
                maxVT = vt[i];
            if (vt[i] < minVT)
                minVT = vt[i];
        }
        diffVT = (maxVT - minVT);

        statCardView = rootView.findViewById(R.id.statMaxVT);
        // The digit count of "1000" minus one gives "%.3f" for volts. The spread uses "%.0f" in
        // millivolts, so a max of 3.412 and a min of 3.398 show as "14mV".
        statCardView.setValueText(String.format("%." + (Integer.toString(1000).length() - 1) + "f", maxVT) + "V");
        statCardView = rootView.findViewById(R.id.statMinVT);
        statCardView.setValueText(String.format("%." + (Integer.toString(1000).length() - 1) + "f", minVT) + "V");
        statCardView = rootView.findViewById(R.id.statDiffVT);
        statCardView.setValueText(String.format("%." + (Integer.toString(1).length() - 1) + "f", diffVT * 1000) + "mV");

        float minCellV;
        float maxCellV;
        // The value at 0x66 picks the voltage range the bars are scaled to. A missing, unparsable
        // or unlisted value falls back to 2.5 to 4.2 V, and type 2, for example, gives 2.0 to 3.6
        // V.
        String _SCT = formatRegister(0x66, 0, 0);
        if (_SCT != null) {
            int batteryType = -1;
            try {
                batteryType = Integer.parseInt(_SCT);
            } catch (NumberFormatException e) {
                // an unparsable type falls back to the default range below
            }
            switch (batteryType) {
                case 0:
                case 6:
                    maxCellV = 3.65f;
                    minCellV = 2.5f;
                    break;
                case 2:
                    maxCellV = 3.6f;
                    minCellV = 2.0f;
                    break;
                case 3:
                    maxCellV = 2.7f;
                    minCellV = 1.8f;
                    break;
                case 4:
                    maxCellV = 1.4f;
                    minCellV = 1.0f;
                    break;
                default:
                    maxCellV = 4.2f;
                    minCellV = 2.5f;
                    break;
            }
        } else {
            maxCellV = 4.2f;
            minCellV = 2.5f;
        }

        for (int i = 0; i < CellCount; i++) {
            // A new horizontal row starts at cells 0, 4, 8 and so on, and llCells always points at
            // the row being filled.
            if (i % 4 == 0) {
                llCells = new LinearLayout(i());
                llCells.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                llCells.setOrientation(LinearLayout.HORIZONTAL);
                mainLayout.addView(llCells);
            }

            voltageBar = new VoltageBarView(i());
            voltageBar.cellNumber = 1;
            voltageBar.voltage = 3.7f;
            voltageBar.maxVoltage = 4.2f;
            voltageBar.minVoltage = 2.5f;
            final float CC = 8.0f;
            voltageBar.offset = CC;
            voltageBar.textScale = 11.0f;
            voltageBar.margin = 5.0f;
            voltageBar.balancing = false;
            voltageBar.density = voltageBar.getResources().getDisplayMetrics().density;
            voltageBar.textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            voltageBar.textPaint.setTypeface(Typeface.DEFAULT_BOLD);
            voltageBar.textPaint.setTextAlign(Paint.Align.CENTER);
            voltageBar.circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            voltageBar.circlePaint.setColor(VoltageBarView.ACCENT_COLOR);
            voltageBar.circlePaint.setStyle(Paint.Style.FILL);
            voltageBar.borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            voltageBar.borderPaint.setColor(VoltageBarView.TRACK_COLOR);
            voltageBar.borderPaint.setStyle(Paint.Style.FILL);
            voltageBar.fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            voltageBar.fillPaint.setColor(VoltageBarView.BAR_COLOR);
            voltageBar.fillPaint.setStyle(Paint.Style.FILL);
            voltageBar.strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            voltageBar.strokePaint.setColor(VoltageBarView.CAPSULE_COLOR);
            voltageBar.strokePaint.setStyle(Paint.Style.STROKE);
            // The stroke width is scaled by display density, so the outline is one
            // density-independent pixel wide on any screen.
            voltageBar.strokePaint.setStrokeWidth(1.0f * voltageBar.density);
            // Zero width with weight 1 makes the bars in a row share its width equally.
            LinearLayout.LayoutParams cellLP = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
            cellLP.setMargins(4, 4, 4, 4);
            voltageBar.setLayoutParams(cellLP);
            voltageBar.setCellNumber(i + 1);
            voltageBar.setVoltage((float) vt[i]);
            // The bar defaults set above are replaced here by the selected battery-type range.
            voltageBar.minVoltage = minCellV;
            voltageBar.maxVoltage = maxCellV;
            voltageBar.invalidate();
            voltageBar.setCellNumber(i + 1);
            voltageBar.setVoltage((float) vt[i]);
            voltageBar.minVoltage = minCellV;
            voltageBar.maxVoltage = maxCellV;
            voltageBar.invalidate();
            // Only an exact 1 in balancing marks the cell.
            voltageBar.setBalancing(balancing[i] == 1);
            llCells.addView(voltageBar);
        }

        // The last row is padded with empty weighted views so its bars keep the width of bars in
        // full rows. For example, 6 cells leave 2 bars and 2 spacers in the second row.
        if (CellCount % 4 != 0) {
            for (int i = 0; i < 4 - (CellCount % 4); i++) {
                View vDummy = new View(i());
                vDummy.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
                llCells.addView(vDummy);
            }
        }
    }

    /**
     * Sends message 2 after the given delay. Before createView() has created the handler, this does
     * nothing.
     */
    @Override
    public final void scheduleRefresh(int millis) {
        if (msgHandler != null)
            msgHandler.sendEmptyMessageDelayed(2, millis);
    }

    /**
     * Before the handler exists, the packet is dropped and hasData stays false. After that,
     * setting hasData stops a recreated view from scheduling its own first refresh.
     */
    @Override
    public final void onPacket(final BatteryPacket packet) {
        if (msgHandler != null) {
            hasData = true;
            Message m = new Message();
            m.what = 1;
            m.obj = packet;
            msgHandler.sendMessage(m);
        }
    }

    /**
     * Inflates the layout and creates the toast and message handler. If no packet has arrived yet,
     * a refresh is scheduled 10 ms later. The cell container is then cleared and the register
     * blocks reset to empty.
     */
    @Override
    public final View createView(LayoutInflater inflater, ViewGroup container) {
        rootView = inflater.inflate(R.layout.fragment_cells, container, false);

        toast = Toast.makeText(i(), n(R.string.ui_refresh), Toast.LENGTH_SHORT);
        msgHandler = new MessageHandler(0, this);
        if (!hasData)
            scheduleRefresh(10);

        mainLayout = rootView.findViewById(R.id.ll_cells);
        mainLayout.removeAllViews();

        initRegisterRanges();

        return rootView;
    }
}
