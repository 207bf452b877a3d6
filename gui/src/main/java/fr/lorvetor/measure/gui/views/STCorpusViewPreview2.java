/*
 * Draws one corpus's units as coloured bars, with one horizontal band per annotator and each bar
 * coloured by its category. onCorpusChanged runs when the observed corpus changes and rebuilds a
 * per-author map of DrawedUnit2D wrappers, one per unit. paintComponent lists the authors again
 * from the corpus and draws each band and its tick axis. It then has every wrapper recompute its
 * rectangle from the unit's start and end indexes and draw itself. Hit tests in interactWith use
 * those painted rectangles, so clicks only match units after a paint. Category colours sit in a
 * static map shared by every instance.
 */
package fr.lorvetor.measure.gui.views;

import com.jacksay.sgarnish.assets.JckIconProvider;

import fr.lorvetor.measure.model.IAnnotationSet;
import fr.lorvetor.measure.model.ICorpus;
import fr.lorvetor.measure.model.IUnit;
import fr.lorvetor.measure.sufflingplugin.ICorpusListenner;
import fr.lorvetor.measure.sufflingplugin.ICorpusObservable;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

/**
 * <p>
 * This panel displays the annotations (e.g units) of all annotators for a single corpus. This
 * panels display in different lines the annotations of difference annotators. Annotations of each
 * annotators are colored according to their categories.
 * </p>
 */
public class STCorpusViewPreview2 extends JPanel implements ICorpusListenner, MouseMotionListener,
		MouseListener, AncestorListener {

	public final static int VIEW_MODE_PREVIEW = 0;
	public final static int VIEW_MODE_EDITION = 1;

	private int viewMode = VIEW_MODE_PREVIEW;

	private final static int MIN_POINT_WIDTH = 4;
	private final static int MIN_POINT_HEIGHT = 4;
	private final static int MAX_POINT_WIDTH = 40;
	private final static int MAX_POINT_HEIGHT = 80;

	private int pointWidth = MIN_POINT_WIDTH;
	private int pointHeight = 20;
	private int leftCorpus = 0;
	private int rightCorpus = 0;

	protected ICorpusObservable corpus;

	private int widthScale;
	private int heightScale;

	/**
	 * Maps each author name to one wrapper per unit of that author. The whole map is replaced on
	 * every corpus change.
	 */
	private Map<String, List<DrawedUnit2D>> drawedUnit;
	private ArrayList<Rectangle2D> over;
	private ArrayList<Rectangle2D> selected;

	private static int categoryColorIndex = 0;
	/**
	 * This map is static, so a category keeps one colour across all panels for the life of the
	 * JVM.
	 */
	private static Map<String, Color> colors = new HashMap<String, Color>();

	private boolean modelHasBeenEdited = false;

	/**
	 * retourne une couleur semi-transparente dont les composantes sont tirées parmi cinq valeurs
	 * basiques
	 * 
	 */
	public static Color generateColor() {
		// The initial value is always overwritten by the returned colour.
		Color c = Color.BLACK;
		int[] rgb = new int[3];
		List<Integer> availabled = new ArrayList<Integer>();
		availabled.add(0x2a);
		availabled.add(0x54);
		availabled.add(0x88);
		availabled.add(0xaa);
		availabled.add(0xd4);

		// Draws without replacement, so the three channels always get three different values out
		// of the five. For example, picking 0x88 removes it, leaving four values for green.
		for (int i = 0; i < 3; ++i) {
			int index = (int) (Math.random() * availabled.size());
			rgb[i] = availabled.get(index);
			availabled.remove(index);
		}

		// An alpha of 150 out of 255 keeps overlapping bars from different units partly visible.
		return new Color(rgb[0], rgb[1], rgb[2], 150);
	}

	/**
	 * Assigns a random colour on first request and reuses it afterwards. Colours stay stable
	 * inside a run but differ between runs.
	 */
	public static Color getCategoryColor(String category) {
		if (!colors.containsKey(category)) {
			colors.put(category, generateColor());
		}
		return colors.get(category);
	}

	public STCorpusViewPreview2(ICorpusObservable corpus) {
		this(corpus, false);
	}

	/**
	 * The constructor does not fill drawedUnit; it stays empty until onCorpusChanged is called.
	 */
	public STCorpusViewPreview2(ICorpusObservable corpus, boolean editable) {
		setLayout(new BorderLayout());
		setBackground(Color.white);
		over = new ArrayList<Rectangle2D>();
		selected = new ArrayList<Rectangle2D>();
		this.editable = editable;

		drawedUnit = new HashMap<String, List<DrawedUnit2D>>();
		this.corpus = corpus;
		scaleConfig();
		// Starts at 4 pixels per index and a 20 pixel bar height, until changeScale is called.
		widthScale = MIN_POINT_WIDTH;
		heightScale = 20;
		corpus.addCorpusListener(this);
		addAncestorListener(this);

		// The motion listener is not added here; mouseEntered adds it and mouseExited removes it.
		addMouseListener(this);
	}

	@Override
	public void onCorpusChanged(ICorpus corpus) {
		// Because the map is replaced first, every wrapper is rebuilt on each change. The identity
		// search below only merges a unit object that appears twice in one author's set.
		drawedUnit = new HashMap<String, List<DrawedUnit2D>>();
		if (corpus == null)
			return;

		if (drawedUnit == null)
			drawedUnit = new HashMap<String, List<DrawedUnit2D>>();

		if (annotatorRect == null)
			annotatorRect = new HashMap<Rectangle2D, String>();

		// Gestion des annotateurs
		annotators = new ArrayList<String>(corpus.getUnitSet().getAnnotationSetByAuthor().keySet());
		// This category list feeds the Categories submenu built by buildUnitMenu.
		categories = new ArrayList<String>(corpus.getUnitSet().getAnnotationSetByCategory().keySet());

		for (Map.Entry<String, IAnnotationSet<IUnit>> ann : corpus.getUnitSet()
				.getAnnotationSetByAuthor().entrySet()) {
			IAnnotationSet<IUnit> setByAnnotators = ann.getValue();
			String annotatorName = ann.getKey();
			List<DrawedUnit2D> unitAnnotator;
			if (!drawedUnit.containsKey(annotatorName)) {
				unitAnnotator = new ArrayList<STCorpusViewPreview2.DrawedUnit2D>();
				drawedUnit.put(annotatorName, unitAnnotator);
			} else {
				unitAnnotator = drawedUnit.get(annotatorName);
			}
			for (IUnit u : setByAnnotators.getAnnotations()) {
				DrawedUnit2D rect = null;
				for (DrawedUnit2D drawed : unitAnnotator) {
					if (drawed.unit == u)
						rect = drawed;
				}
				if (rect == null) {
					// Zero bounds are placeholders. The real rectangle is set by draw during the
					// next paint.
					rect = new DrawedUnit2D(0, 0, 0, 0, u);
					unitAnnotator.add(rect);
				}
			}
		}

		repaint();
	}

	/**
	 * Clamps the scale to widths 4 to 40 and heights 4 to 80. For example, changeScale(2, 100)
	 * gives widthScale 4 and heightScale 80.
	 */
	public void changeScale(int x, int y) {
		widthScale = x < MIN_POINT_WIDTH ? MIN_POINT_WIDTH
				: (x > MAX_POINT_WIDTH ? MAX_POINT_WIDTH : x);
		heightScale = y < MIN_POINT_HEIGHT ? MIN_POINT_HEIGHT : (y > MAX_POINT_HEIGHT ? MAX_POINT_HEIGHT
				: y);
		repaint();
	}

	/**
	 * Subclass hook, called after every band is drawn, so anything drawn here appears on top.
	 */
	protected void drawAfter(Graphics2D g) {
	}

	@Override
	protected void paintComponent(Graphics gr) {
		super.paintComponent(gr);

		Graphics2D g = (Graphics2D) gr;

		if (corpus == null || corpus.getCorpus() == null) {
			return;
		}
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		int yAxis = 0;
		int lineNum = 0;
		final int padding = 12;

		g.setColor(Color.LIGHT_GRAY);
		Map<String, IAnnotationSet<IUnit>> annotationsByObservers = corpus.getCorpus().getUnitSet()
				.getAnnotationSetByAuthor();
		List<String> observers = new ArrayList<String>(annotationsByObservers.keySet());
		for (String annotatorName : observers) {
			// Each band is 1.5 times heightScale tall and bands are spaced 12 pixels apart. With
			// heightScale 20 the stride is 12 + 30 = 42, so the third band starts at y 84.
			int baseY = lineNum * (padding + (int) (heightScale * 1.5));
			g.setColor(colorAnnotatorLabel);
			g.setFont(fontAnnotatorLabel);
			// Affichage du nom de l'annotateur
			g.drawString(annotatorName, 0, padding + baseY);
			g.setColor(Color.lightGray);

			// Affichage de la ligne de fond
			g.fillRect(0, padding + baseY, getWidth(), (int) (heightScale * 1.5));
			// Affichage de la ligne de l'axe des abscisses
			g.setColor(Color.GRAY);
			g.setStroke(new BasicStroke(1));

			// yLine is the vertical middle of the band: 12 + 15 = 27 below baseY when heightScale
			// is 20.
			int yLine = baseY + padding + (int) (heightScale * 0.75);
			// One tick per index step. Every fifth tick (j 0, 5, 10...) gets the full half-length.
			for (int i = 0, j = 0; i < getWidth(); i += widthScale, ++j) {
				g.setColor(Color.white);
				int size = (int) (heightScale * 0.67);
				// The compound assignment truncates back to int. With heightScale 20, size is 13
				// for major ticks and 6 for minor ones.
				size *= (j % 5 == 0 ? 1 : 0.5);
				g.drawLine(i, yLine - size, i, yLine + size);

			}
			g.drawLine(0, yLine, getWidth(), yLine);

			g.setColor(Color.DARK_GRAY);
			// The lookup expects an entry for every author in the corpus, as built by
			// onCorpusChanged.
			for (DrawedUnit2D r : drawedUnit.get(annotatorName)) {
				r.draw(g, widthScale, heightScale, baseY + padding);
			}
			++yAxis;
			++lineNum;
		}
		drawAfter(g);
	}

	Color colorOver = new Color(0x00, 0xaa, 0x44);
	BasicStroke lineStyleBase = new BasicStroke(1);

	BasicStroke lineStyleOver = new BasicStroke(2);

	DrawedUnit2D unitMove;
	/**
	 * Aucune action de la souris sur la vue.
	 */
	private final static int MOUSE_NONE = 0;
	/**
	 * La vue est en cours de drag, plus d'interaction avec les unités possibles.
	 */
	private final static int MOUSE_DRAG_VIEW = 1;
	/**
	 * L'unité est survolée.
	 */
	private final static int MOUSE_OVER_UNIT = 2;
	/**
	 * L'unité est en cours de déplacement.
	 */
	private final static int MOUSE_MOVE_UNIT = 3;
	/**
	 * L'une des bordure de l'unité est en cours de déplacement.
	 */
	private final static int MOUSE_MOVE_BOUND_UNIT = 4;

	/**
	 * Linear search across all authors. It returns the first unit whose id equals the argument, or
	 * null.
	 */
	public DrawedUnit2D getDrawedUnitById(String id) {
		for (String s : drawedUnit.keySet()) {
			for (DrawedUnit2D u : drawedUnit.get(s)) {
				if (u.unit.getId().equals(id)) {
					return u;
				}
			}
		}
		return null;
	}

	private int mouseAction = MOUSE_NONE;

	@Override
	public void mouseDragged(MouseEvent me) {
		if (mouseAction == MOUSE_DRAG_VIEW) {
			System.out.println("Déplacement vue");
		}

	}

	/**
	 * Retourne les unité interagissant avec la position de la souris.
	 * 
	 * @param me
	 *            Evénement souris dont la position est relative au composant.
	 * @return Liste des unités interagissant avec la position de la souris.
	 */
	protected List<DrawedUnit2D> interactWith(MouseEvent me) {
		return interactWith(me.getX(), me.getY());
	}

	/**
	 * Returns every unit whose last painted rectangle contains the point. Overlapping units from
	 * the same band all come back.
	 */
	protected List<DrawedUnit2D> interactWith(int x, int y) {
		List<DrawedUnit2D> interact = new ArrayList<DrawedUnit2D>();
		for (List<DrawedUnit2D> byAnn : drawedUnit.values()) {
			for (DrawedUnit2D r : byAnn) {
				if (r.contains(x, y)) {
					interact.add(r);
				}
			}
		}
		return interact;
	}

	@Override
	public void mouseMoved(MouseEvent me) {
		switch (mouseAction) {
		case MOUSE_DRAG_VIEW:
			System.out.println("Move view");
			break;
		case MOUSE_MOVE_BOUND_UNIT:
			break;
		case MOUSE_MOVE_UNIT:
			break;
		default:
			break;
		}
		repaint();
	}

	@Override
	public void mouseClicked(MouseEvent me) {
		if (me.getButton() == MouseEvent.BUTTON1) {
			// Left click toggles selection on every unit under the pointer at once.
			for (DrawedUnit2D d : interactWith(me.getX(), me.getY())) {
				System.out.println(d);
				d.setSelected(!d.isSelected());
			}
			repaint();
		}

	}

	@Override
	public void mousePressed(MouseEvent me) {
		if (mouseAction == MOUSE_OVER_UNIT) {
			return;
		}
		// A press only starts a view drag from the idle state. mouseReleased always returns to
		// MOUSE_NONE and the default cursor.
		if (mouseAction == MOUSE_NONE) {
			mouseAction = MOUSE_DRAG_VIEW;
		}
	}

	@Override
	public void mouseReleased(MouseEvent me) {
		System.out.println("Release");
		setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));

		mouseAction = MOUSE_NONE;
	}

	@Override
	public void mouseEntered(MouseEvent me) {
		System.out.println("MouseEntered : " + me);
		addMouseMotionListener(this);
	}

	@Override
	public void mouseExited(MouseEvent me) {
		removeMouseMotionListener(this);
	}

	private JPopupMenu buildUnitMenu(final DrawedUnit2D unit) {
		JPopupMenu menu = new JPopupMenu();
		menu.add(new JMenuItem(new AbstractAction("Supprimer", JckIconProvider.getIcon("delete")) {
			@Override
			public void actionPerformed(ActionEvent ae) {
				System.out.println(unit.unit);

				// Removes the unit from the corpus and its wrapper from the author's list found
				// through the unit's author. Then it notifies listeners, which includes this
				// panel.
				corpus.getCorpus().getUnitSet().getAnnotations().remove(unit.unit);

				drawedUnit.get(unit.unit.getAuthor()).remove(unit);
				corpus.fireCorpusChange();
				repaint();
			}
		}));

		JMenu subMenu = new JMenu("Categories");
		subMenu.setIcon(JckIconProvider.getIcon("three_tags"));
		menu.add(subMenu);
		// Iterates the categories captured by the last onCorpusChanged call. The item for the
		// unit's current category starts checked.
		for (String s : categories) {
			JRadioButtonMenuItem cat = new JRadioButtonMenuItem(s);
			subMenu.add(cat);
			cat.setBackground(getCategoryColor(s));
			cat.setName(s);
			cat.setActionCommand(s);
			if (s.equals(unit.unit.getCategory())) {
				cat.setSelected(true);
			}
			cat.addActionListener(new AbstractAction() {

				@Override
				public void actionPerformed(ActionEvent ae) {
					System.out.print("NAME = " + ae.getActionCommand());
					// The bar picks up the new colour on the next paint, because draw looks the
					// colour up through getCategoryColor each time.
					unit.unit.setCategory(ae.getActionCommand());
					corpus.fireCorpusChange();
					repaint();
				}
			});
		}
		return menu;
	}

	private JPopupMenu unitMenu = new JPopupMenu("example");

	private Point mouseDragStart = null;

	public DrawedUnit2D active = null;

	public final static int DRAG_MOVE_ALL = 0;

	public final static int DRAG_MOVE_START = 1;
	public final static int DRAG_MOVE_END = 2;
	public final static int DRAG_DRAW = 3;
	public int dragMode = DRAG_MOVE_ALL;

	/**
	 * Splits the unit into three zones by pointer offset, with the outer 10 percent at each end
	 * acting as handles. For a 100 pixel bar, offset 5 gives DRAG_MOVE_START, 95 gives
	 * DRAG_MOVE_END and 50 gives DRAG_MOVE_ALL.
	 */
	private void unitInteraction(MouseEvent me, DrawedUnit2D active) {
		int mouseRelative = (int) (me.getX() - active.getX());
		final double sensibility = 0.1;
		if (mouseRelative < active.getWidth() * (sensibility)) {
			dragMode = DRAG_MOVE_START;

			setCursor(Cursor.getPredefinedCursor(Cursor.W_RESIZE_CURSOR));
		} else if (mouseRelative > active.getWidth() * (1.0 - sensibility)) {
			dragMode = DRAG_MOVE_END;
			setCursor(Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR));
		} else {
			setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));

			dragMode = DRAG_MOVE_ALL;
		}

	}

	/**
	 * During construction the panel has not been laid out yet, so this prints 0 for both.
	 * ancestorAdded calls it again once the panel joins a hierarchy.
	 */
	private void scaleConfig() {
		System.out.println("Panel width : " + getWidth());
		System.out.println("Panel height : " + getHeight());
	}

	@Override
	public void ancestorAdded(AncestorEvent ae) {
		scaleConfig();
	}

	@Override
	public void ancestorRemoved(AncestorEvent ae) {
		System.out.println("ancestorRemoved");
	}

	@Override
	public void ancestorMoved(AncestorEvent ae) {
	}

	/**
	 * Extending Rectangle2D.Double lets the wrapper be filled, outlined and hit-tested directly
	 * with Graphics2D and contains.
	 */
	public class DrawedUnit2D extends Rectangle2D.Double {
		private IUnit unit;
		private Color colorStandard;
		private boolean selected = false;
		/**
		 * Si l'unité est survolée par la souris.
		 */
		private boolean over = false;

		public DrawedUnit2D(double x, double y, double w, double h, IUnit unit) {
			super(x, y, w, h);
			this.unit = unit;
		}

		public void draw(Graphics2D g, int scaleWidth, int scaleHeight, int y) {
			colorStandard = getCategoryColor(unit.getCategory());
			// x is start times scaleWidth and width is (end minus start) times scaleWidth. Start
			// 3, end 8 and scale 4 give x 12 and width 20. The height comes from the panel's
			// heightScale, offset a quarter down so the bar sits centred in its band.
			setRect(unit.getStartIndex() * scaleWidth,
					y + (STCorpusViewPreview2.this.heightScale * 0.25), unit.getEndIndex()
							* scaleWidth - unit.getStartIndex() * scaleWidth, heightScale);

			Color fill, line;
			Stroke lineStyle;
			if (over) {
				fill = colorStandard.brighter();
				line = selected ? colorStandard.darker().darker() : colorStandard.brighter();
				lineStyle = selected ? lineStyleOver : lineStyleBase;
			} else {
				// A selected bar gets a brighter fill, an outline darkened twice and the 2 pixel
				// stroke.
				fill = selected ? colorStandard.brighter() : colorStandard;

				line = selected ? colorStandard.darker().darker() : colorStandard.darker();
				lineStyle = selected ? lineStyleOver : lineStyleBase;
			}
			g.setColor(fill);
			g.fill(this);
			g.setColor(line);
			g.setStroke(lineStyle);

			g.draw(this);

			if (over || selected) {
				g.setColor(colorUnitInfosLabel);
				g.setFont(fontUnitInfosLabel);
				FontMetrics metrics = g.getFontMetrics(fontUnitInfosLabel);
				String startText = "" + unit.getStartIndex();
				String endText = "" + unit.getEndIndex();
				String idText = unit.getId();
				int textHeight = metrics.getHeight();
				int startWidth = metrics.stringWidth(startText);
				int endWidth = metrics.stringWidth(endText);
				int idWidth = metrics.stringWidth(idText);

				// The id is centred only when the bar is wider than the three texts together. The
				// start and end labels are drawn regardless, at the left and right edges.
				if (getWidth() > (startWidth + endWidth + idWidth)) {
					g.drawString(idText, (int) (getX() + ((getWidth() - idWidth) / 2.0)),
							(int) getY() + textHeight);
				}
				g.drawString(startText, (int) getX() + 2, (int) getY() + textHeight);
				g.drawString(endText, (int) (getX() + getWidth() - endWidth) - 2, (int) getY() + textHeight);
			}
		}

		public void setSelected(boolean b) {
			this.selected = b;
		}

		public boolean isSelected() {
			return selected;
		}

	}

	private Map<Rectangle2D, String> annotatorRect;
	public Font fontAnnotatorLabel = new Font("Arial", Font.BOLD, 12);
	public Color colorAnnotatorLabel = Color.GRAY;

	public List<String> annotators;

	private boolean editable = false;

	public List<String> categories;

	public Font fontUnitInfosLabel = new Font("Arial", Font.PLAIN, 10);

	public Color colorUnitInfosLabel = Color.BLACK;

}
