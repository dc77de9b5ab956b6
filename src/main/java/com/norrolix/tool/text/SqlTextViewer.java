/*
 * Sets up a source viewer whose one presentation reconciler colours SQL in the default content
 * type. The scanner tries its rules in order at each position: line comments, block comments,
 * quoted strings, then words. Only the listed keywords get the bold keyword colour; other words
 * return an undefined token and keep the default colour.
 */
package com.norrolix.tool.text;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.TextAttribute;
import org.eclipse.jface.text.presentation.IPresentationReconciler;
import org.eclipse.jface.text.presentation.PresentationReconciler;
import org.eclipse.jface.text.rules.DefaultDamagerRepairer;
import org.eclipse.jface.text.rules.EndOfLineRule;
import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.IWordDetector;
import org.eclipse.jface.text.rules.MultiLineRule;
import org.eclipse.jface.text.rules.RuleBasedScanner;
import org.eclipse.jface.text.rules.Token;
import org.eclipse.jface.text.rules.WordRule;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.jface.text.source.SourceViewerConfiguration;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

import com.norrolix.common.gui.util.ColorFactory;

/**
 * Shows SQL text with keywords, string literals and comments highlighted. Read only when the style
 * has SWT.READ_ONLY. Callers set a document first, then the text with {@link #setText(String)}.
 */
public class SqlTextViewer extends SourceViewer {

	/**
	 * The word rule ignores case, so "select" and "Select" are highlighted as well as "SELECT".
	 */
	private static final String[] KEYWORDS = { "SELECT", "FROM", "WHERE", "AND", "OR", "NOT", "IN", "IS", "NULL",
			"LIKE", "BETWEEN", "EXISTS", "AS", "ON", "JOIN", "INNER", "LEFT", "RIGHT", "FULL", "OUTER", "CROSS", "GROUP",
			"ORDER", "BY", "HAVING", "UNION", "ALL", "DISTINCT", "TOP", "ASC", "DESC", "CASE", "WHEN", "THEN", "ELSE", "END",
			"INSERT", "INTO", "VALUES", "UPDATE", "SET", "DELETE", "MERGE", "CREATE", "ALTER", "DROP", "TRUNCATE", "TABLE",
			"VIEW", "INDEX", "UNIQUE", "PRIMARY", "KEY", "FOREIGN", "REFERENCES", "CONSTRAINT", "DEFAULT", "WITH",
			"BEGIN", "DECLARE", "PROCEDURE", "FUNCTION", "RETURN", "CALL", "EXEC", "COMMIT", "ROLLBACK", "GRANT",
			"REVOKE", "SCHEMA", "USER", "FOR", "IF", "LOOP", "WHILE" };

	public SqlTextViewer(Composite parent, int style) {
		// The null ruler means the viewer has no vertical ruler beside the text.
		super(parent, null, style);
		configure(new SourceViewerConfiguration() {
			@Override
			public IPresentationReconciler getPresentationReconciler(ISourceViewer sourceViewer) {
				PresentationReconciler reconciler = new PresentationReconciler();
				// One damager-repairer serves both roles, so a changed region is scanned again
				// with the same rules.
				DefaultDamagerRepairer dr = new DefaultDamagerRepairer(createScanner());
				reconciler.setDamager(dr, IDocument.DEFAULT_CONTENT_TYPE);
				reconciler.setRepairer(dr, IDocument.DEFAULT_CONTENT_TYPE);
				return reconciler;
			}
		});
		// Editable unless the style has the SWT.READ_ONLY bit.
		setEditable((style & SWT.READ_ONLY) == 0);
	}

	/** Replaces the text of the current document. */
	public void setText(String sql) {
		// getDocument returns null until a document is set, which is why a document must be set
		// before this is called.
		getDocument().set(sql);
	}

	private static RuleBasedScanner createScanner() {
		IToken keyword = new Token(new TextAttribute(ColorFactory.getColor(0, 0, 160), null, SWT.BOLD));
		IToken string = new Token(new TextAttribute(ColorFactory.getColor(0, 128, 0)));
		IToken comment = new Token(new TextAttribute(ColorFactory.getColor(128, 128, 128)));
		WordRule words = new WordRule(new IWordDetector() {
			public boolean isWordStart(char c) {
				// A word must start with a letter or underscore, so a run such as "123" is not
				// taken as one; digits, "_" and "$" may follow, so "V$INSTANCE" scans as a single
				// word.
				return Character.isLetter(c) || c == '_';
			}

			public boolean isWordPart(char c) {
				return Character.isLetterOrDigit(c) || c == '_' || c == '$';
			}
		}, Token.UNDEFINED, true);
		for (String word : KEYWORDS) {
			words.addWord(word, keyword);
		}
		RuleBasedScanner scanner = new RuleBasedScanner();
		// Comment rules come first, so "--SELECT" is grey, not a keyword; MultiLineRule strings
		// may span lines, and a doubled quote ends one string and starts the next, all green.
		scanner.setRules(new IRule[] { new EndOfLineRule("--", comment), new MultiLineRule("/*", "*/", comment),
				new MultiLineRule("'", "'", string), words });
		return scanner;
	}
}
