/*
 * Turns the first sheet of an .xls upload into one map per data row. Both public readers pass a
 * key array to readSheet, which skips the top row and reads columns from 0 upward in key order
 * through cellText. It keeps only the rows where at least one cell has text, and the card reader
 * then fills any missing money keys with "0". An .xlsx file fails with an IOException instead of
 * being parsed.
 */
package com.miratia.szcp.utils;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.poifs.filesystem.OfficeXmlFileException;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;

/**
 * Reads the import sheets (Excel 97-2003 / HSSF, like the device template the system hands out). The
 * first row is the header; each later non-blank row becomes a map keyed by column meaning. Blank cells give null.
 */
public class ExcelPOIUtil {

    /**
     * Position in the array is the column index: column A gives deviceCode and column F gives
     * dealerPhone; cells to the right of the last key are ignored.
     */
    private static final String[] DEVICE_KEYS = {"deviceCode", "deviceImei", "deviceTypeId", "deviceVersion", "deviceSignal", "dealerPhone"};
    private static final String[] CARD_KEYS = {"cardNo", "userName", "cardCash", "realityPayMoney", "giveMoney"};

    /** Device import: deviceCode, deviceImei, deviceTypeId, deviceVersion, deviceSignal, dealerPhone. */
    public static List<Map<String, Object>> getBankListByExcel(InputStream in, String fileName) throws IOException {
        return readSheet(in, fileName, DEVICE_KEYS);
    }

    /** Card import: cardNo, userName, cardCash, realityPayMoney, giveMoney (blank money cells read as 0). */
    public static List<Map<String, Object>> getBankListByCardExcel(InputStream in, String fileName) throws IOException {
        // Indices 2 to 4 are cardCash, realityPayMoney and giveMoney; putIfAbsent fills only the
        // keys readSheet left out for blank cells, so a row with just a card number gets all three
        // as "0".
        List<Map<String, Object>> list = readSheet(in, fileName, CARD_KEYS);
        for (Map<String, Object> map : list) {
            for (int i = 2; i < CARD_KEYS.length; i++) {
                map.putIfAbsent(CARD_KEYS[i], "0");
            }
        }
        return list;
    }

    /** True if the text is a decimal number. */
    public static boolean isDouble(String text) {
        // Null and whitespace-only text are rejected before parsing; Double.parseDouble also
        // accepts forms such as "1e3", "NaN" and "Infinity".
        if (text == null || text.trim().isEmpty()) {
            return false;
        }
        try {
            Double.parseDouble(text.trim());
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private static List<Map<String, Object>> readSheet(InputStream in, String fileName, String[] keys) throws IOException {
        Workbook workbook;
        try {
            // An OOXML (.xlsx) stream makes POI throw OfficeXmlFileException, which is rethrown as
            // an IOException naming the file.
            workbook = new HSSFWorkbook(in);
        } catch (OfficeXmlFileException e) {
            throw new IOException("只支持Excel 97-2003(.xls)格式的文件：" + fileName, e);
        }
        List<Map<String, Object>> list = new ArrayList<>();
        try {
            Sheet sheet = workbook.getSheetAt(0);
            // Starts one row below the first physical row, which is treated as the header; rows
            // are visited by index, so gaps return null from getRow and are skipped.
            for (int r = sheet.getFirstRowNum() + 1; r <= sheet.getLastRowNum(); r++) {
                Row row = sheet.getRow(r);
                if (row == null) {
                    continue;
                }
                Map<String, Object> map = new LinkedHashMap<>();
                for (int c = 0; c < keys.length; c++) {
                    String value = cellText(row.getCell(c));
                    if (value != null) {
                        map.put(keys[c], value);
                    }
                }
                // A row whose listed cells are all blank gives an empty map and is dropped, so
                // formatted but empty trailing rows do not become records.
                if (!map.isEmpty()) {
                    list.add(map);
                }
            }
        } finally {
            // The workbook is closed even when reading a row throws.
            workbook.close();
        }
        return list;
    }

    /** Cell -> trimmed text; numbers without exponent or trailing ".0" (so 1000 stays "1000"). */
    private static String cellText(Cell cell) {
        if (cell == null) {
            return null;
        }
        // For a formula the cached result type is used, so the last computed value is read, not
        // the formula.
        CellType type = cell.getCellTypeEnum() == CellType.FORMULA ? cell.getCachedFormulaResultTypeEnum() : cell.getCellTypeEnum();
        String text;
        if (type == CellType.NUMERIC) {
            // BigDecimal.valueOf uses the double's shortest text, stripTrailingZeros drops the
            // ".0", and toPlainString avoids exponents: 1000.0 -> "1000", 12.50 -> "12.5", 1.0E7
            // -> "10000000".
            text = BigDecimal.valueOf(cell.getNumericCellValue()).stripTrailingZeros().toPlainString();
        } else if (type == CellType.STRING) {
            text = cell.getStringCellValue();
        } else if (type == CellType.BOOLEAN) {
            text = String.valueOf(cell.getBooleanCellValue());
        } else {
            // Blank, error and any other cell types give null, the same as a missing cell.
            return null;
        }
        text = text.trim();
        return text.isEmpty() ? null : text;
    }
}
