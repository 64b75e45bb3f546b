package com.lib;

import android.content.Context;

import com.dorririx.DstabiProfile;
import com.lanbelor.R;
import com.lanbelor.aero.diagnostic.LogActivity;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Font;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * Writes the flight log as a PDF: the title (from a previous flight or not), the time it was
 * made, then each entry's event rows. It runs on a worker thread, so it touches no view.
 */
public class LogPdf {
	private final Context context;
	private final HashMap<Integer, ArrayList<HashMap<Integer, Integer>>> log;
	private final boolean prevFlight;

	/** originalProfile may be null; the profile holds no unit version, so the PDF names none. */
	public LogPdf(Context context, HashMap<Integer, ArrayList<HashMap<Integer, Integer>>> log, boolean prevFlight,
			DstabiProfile originalProfile) {
		this.context = context;
		this.log = log;
		this.prevFlight = prevFlight;
	}

	/** Writes the PDF to path, making its folders; false when it could not be written. */
	public boolean create(String path) {
		File file = new File(path);
		File dir = file.getParentFile();
		if (dir != null && !dir.isDirectory() && !dir.mkdirs()) return false;
		Document document = new Document();
		try (FileOutputStream out = new FileOutputStream(file)) {
			PdfWriter.getInstance(document, out);
			document.open();
			document.add(new Paragraph(context.getString(prevFlight ? R.string.pdf_title_prew_flight : R.string.pdf_title),
					new Font(Font.HELVETICA, 18, Font.BOLD)));
			document.add(new Paragraph(context.getString(R.string.pdf_time_create) + " "
					+ DateFormat.getDateTimeInstance().format(new Date())));
			for (int i = 0; i < log.size(); i++) {
				document.add(new Paragraph((i + 1) + ".", new Font(Font.HELVETICA, 12, Font.BOLD)));
				for (HashMap<Integer, Integer> event : log.get(i)) {
					document.add(new Paragraph("    " + context.getString(event.get(LogActivity.TITLE_FOR_LOG))));
				}
			}
			document.close();
			return true;
		} catch (IOException | DocumentException e) {
			return false;
		}
	}
}
