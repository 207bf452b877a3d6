/*
 * Draws each annotator's units as colored bars on one horizontal strip per annotator, with strips
 * in sorted name order, and lets the user select, move, resize, create, delete and recategorize
 * units with the mouse. onCorpusChanged rebuilds the x scale and the per-annotator cache of
 * DrawedUnit2D wrappers. paintComponent walks the same sorted names and has each wrapper lay
 * itself out from its unit's indices and draw. The mouse handlers share state: mouseMoved stores
 * the hovered unit in active and picks dragMode, mousePressed records the drag origin,
 * mouseDragged edits or creates units, and mouseReleased clears everything and fires one corpus
 * change if the model was edited.
 */
package fr.lorvetor.measure.gui.views;

import com.jacksay.sgarnish.assets.JckIconProvider;

import fr.lorvetor.measure.model.IAnnotationSet;
import fr.lorvetor.measure.model.ICorpus;
import fr.lorvetor.measure.model.IUnit;
import fr.lorvetor.measure.model.UnitImpl;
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
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.SwingUtilities;

/**
 * Un JPanel affichant les unites du corpus, une ligne par annotateur.
 */
public class STCorpusViewPreview extends JPanel implements ICorpusListenner, MouseMotionListener, MouseListener {

	/**
	 * Corpus source. The constructor registers the panel as its listener, and edits are announced
	 * back through fireCorpusChange.
	 */
	protected ICorpusObservable corpus;
	/**
	 * Pixels per character on x, and bar height in pixels. Each annotator row is 12 px padding
	 * plus 1.5 times heightScale, so with heightScale 25 a row is 12 + 37 = 49 px tall.
	 */
	private double widthScale, heightScale;
	/**
	 * Wrappers keyed by annotator name. paintComponent looks up every author the corpus reports,
	 * so this map must hold an entry for each of them.
	 */
	private Map<String, List<DrawedUnit2D>> drawedUnit;
	private ArrayList<Rectangle2D> over;
	private ArrayList<Rectangle2D> selected;

	private static int categoryColorIndex = 0;
	/**
	 * Category name to color, static and therefore shared by every panel. It is filled lazily by
	 * getCategoryColor and emptied on each corpus change.
	 */
	private static Map<String, Color> colors = new HashMap<>();
	/**
	 * Set when a drag changes or creates a unit. mouseReleased fires a single corpus change and
	 * clears it, so listeners hear once per gesture instead of once per mouse event.
	 */
	private boolean modelHasBeenEdited = false;

	private Map<Rectangle2D, String> annotatorRect;
	public Font fontAnnotatorLabel = new Font("Arial", Font.BOLD, 12);
	public Color colorAnnotatorLabel = Color.GRAY;
	/**
	 * Sorted author names from the last corpus change. mouseDragged turns a y coordinate into an
	 * index here, which matches the painted row order because paintComponent sorts the names the
	 * same way.
	 */
	public List<String> annotators;
	private boolean editable = false;
	/**
	 * Category names from the last corpus change, in map key order. A unit drawn with the mouse
	 * takes the first one, and the popup lists them all.
	 */
	public List<String> categories;


	public Font fontUnitInfosLabel = new Font("Arial", Font.PLAIN, 10);
	public Font fontUnitCatLabel = new Font("Arial", Font.BOLD, 14);
	public java.awt.Color colorUnitInfosLabel = Color.BLACK;
	private static Color[] COLORS = new Color[]{Color.ORANGE, Color.RED, Color.DARK_GRAY, Color.BLUE, Color.MAGENTA};
	private static int nColor = 0;

	/**
	 * Hands out the palette colors in turn with alpha 150, so the gray strip shows through the
	 * bars. With five colors, the sixth call wraps back to orange. The counter only grows until
	 * onCorpusChanged resets it.
	 */
	public static Color generateColorYM() {
		Color c = COLORS[(nColor++) % COLORS.length];
		System.out.println("ncolor="+nColor);
		return new Color(c.getRed(), c.getGreen(), c.getBlue(), 150);

	}

	/**
	 * Builds a random color by giving each channel a different one of five fixed levels, with
	 * alpha 150. Removing each pick from the list keeps the three channels distinct, so the result
	 * is never a gray.
	 */
	public static Color generateColor() {
		Color c = Color.BLACK;
		int rgb[] = new int[3];

		List<Integer> availabled = new ArrayList<>();

		//On reserve les plages de couleurs qui force la teinte.
		availabled.add(0x2A);
		availabled.add(0x54);
		availabled.add(0x88);
		availabled.add(0xAA);
		availabled.add(0xD4);


		for (int i = 0; i < 3; i++) {
			int index = (int) (Math.random() * availabled.size());

			rgb[i] = availabled.get(index);
			availabled.remove(index);
		}
		return new Color(rgb[0], rgb[1], rgb[2], 150);
	}

	/**
	 * The first request for a category assigns the next palette color. Later requests return that
	 * same color until the next corpus change clears the map.
	 */
	public static Color getCategoryColor(String category) {
		if (!colors.containsKey(category))
			colors.put(category, generateColorYM());
		return colors.get(category);
	}

	public STCorpusViewPreview(ICorpusObservable corpus) {
		this(corpus, true);
	}
	/**
	 * With editable false, only the motion listener is skipped, so there is no hover, move or
	 * draw. Clicks and popup menus still work.
	 */
	public STCorpusViewPreview(ICorpusObservable corpus, boolean editable) {
		super();

		setLayout(new BorderLayout());
		setBackground(Color.white);
		over = new ArrayList<Rectangle2D>();
		selected = new ArrayList<Rectangle2D>();

		this.editable = editable;


		drawedUnit = new HashMap<>();
		this.corpus = corpus;
		// Defaults that hold until a corpus change on a laid-out panel recomputes widthScale.
		widthScale = 4;
		heightScale = 25;
		corpus.addCorpusListener(this);
		if (editable)
			this.addMouseMotionListener(this);
		this.addMouseListener(this);
	}



	@Override
	public void onCorpusChanged(ICorpus corpus) {
		// Restarts palette assignment from the first color for the new content.
		colors.clear();
		nColor = 0;
		System.out.println("CORPUS CHANGE");
		// Fits the whole text to the panel width. An 800 px panel and a 200-character text give 4
		// px per character. A panel not yet laid out (width 0) keeps the previous scale.
		if (getWidth() > 0)
			widthScale = getWidth() / (double) corpus.getTextSize();
		// A fresh map is made here, so each author gets a new wrapper list during this pass.
		drawedUnit = new HashMap<>();


		if (corpus == null)
			return;


		if (drawedUnit == null)
			drawedUnit = new HashMap<>();

		if (annotatorRect == null)
			annotatorRect = new HashMap<>();

		// Sorted so that row indices used by mouseDragged match the painted order.
		annotators = new ArrayList<String>(corpus.getUnitSet().getAnnotationSetByAuthor().keySet());
		Collections.sort(annotators);
		categories = new ArrayList<String>(corpus.getUnitSet().getAnnotationSetByCategory().keySet());

		int yAxis = 0;
		int lineNum = 0;
		int padding = 12;
		for (Map.Entry<String, IAnnotationSet<IUnit>> ann : corpus.getUnitSet().getAnnotationSetByAuthor().entrySet()) {

			IAnnotationSet<IUnit> setByAnnotators = ann.getValue();
			String annotatorName = ann.getKey();

			//On liste les blocs déjà existants.
			List<DrawedUnit2D> unitAnnotator;

			if (!(drawedUnit.containsKey(annotatorName))) {
				unitAnnotator = new ArrayList<>();
				drawedUnit.put(annotatorName, unitAnnotator);
			} else {
				unitAnnotator = drawedUnit.get(annotatorName);
			}

			int baseY = lineNum * (padding + (int) (heightScale * 1.5));

			for (IUnit u : setByAnnotators.getAnnotations()) {
				DrawedUnit2D rect = null;

				// Matches by identity, so only the same unit object is reused.
				for (DrawedUnit2D drawed : unitAnnotator) {
					if (drawed.unit == u) {
						rect = drawed;
					}
				}

				//SI le bloc est nouveau.
				if (rect == null) {
					// The zero geometry is a placeholder. draw recomputes the real bounds from the
					// unit's indices on every paint.
					rect = new DrawedUnit2D(0, 0, 0, 0, u);
					unitAnnotator.add(rect);
				}
				rect.x = u.getStartIndex() * widthScale;
			}
			yAxis++;
			lineNum++;
		}
		this.repaint();
	}

	/**
	 * Needs no cache rebuild, because draw reads the indices and scale on each paint.
	 */
	public void changeScale(double x, double y) {
		widthScale = x;
		heightScale = y;
		this.repaint();
	}

	/**
	 * Called after all rows are painted, so subclasses can draw on top. It is empty here.
	 */
	protected void drawAfter(Graphics2D g) {

	}


	protected void paintComponent(Graphics gr) {
		super.paintComponent(gr);
		Graphics2D g = (Graphics2D) gr;

		// Nothing is painted until a corpus is present.
		if (corpus == null || corpus.getCorpus() == null)
			return;
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		int yAxis = 0;
		int lineNum = 0;
		int padding = 12;
		g.setColor(Color.LIGHT_GRAY);
		Map<String, IAnnotationSet<IUnit>> annotationsByObservers = corpus.getCorpus().getUnitSet().getAnnotationSetByAuthor();
		List<String> observers = new ArrayList<>(annotationsByObservers.keySet());
		Collections.sort(observers);

		for (String annotatorName : observers) {

			//Dessine la ligne
			int baseY = lineNum * (padding + (int) (heightScale * 1.5));

			g.setColor(colorAnnotatorLabel);
			g.setFont(fontAnnotatorLabel);
			g.drawString(annotatorName, 0, padding + baseY);

			g.setColor(Color.lightGray);
			// The strip is only as wide as the text at the current scale, while the tick marks
			// below run across the whole panel.
			g.fillRect(0, padding + baseY, (int) (corpus.getCorpus().getTextSize() * widthScale), (int) (heightScale * 1.5));



			g.setColor(Color.GRAY);
			g.setStroke(new BasicStroke(1));
			// Vertical middle of the strip, where the tick marks are centered.
			int yLine = baseY + padding + (int) (heightScale * 0.75);
			double i = 0, j = 0;

			// Draws one tick per character. Every fifth tick reaches 0.67 * heightScale above and
			// below the centerline, and the others half that. With heightScale 25, size is 16, and
			// the compound multiply truncates 16 * 0.5 to 8.
			while (i < this.getWidth()) {
				g.setColor(Color.white);

				int size = (int) (heightScale * 0.67);
				size *= (j % 5 == 0) ? 1 : .5;
				g.drawLine((int) i, yLine - size, (int) i, yLine + size);
				i += widthScale;
				j++;
			}
			g.drawLine(0, yLine, this.getWidth(), yLine);

			g.setColor(Color.DARK_GRAY);
			// Each wrapper repositions itself from its unit before drawing, so model edits show
			// without rebuilding the cache.
			for (DrawedUnit2D r : drawedUnit.get(annotatorName)) {
				r.draw(g, widthScale, heightScale, baseY + padding);
			}

			yAxis++;
			lineNum++;

		}

		drawAfter(g);
	}

	Color colorOver = new Color(0, 170, 68);
	/**
	 * Outline strokes: 1 px normally, 2 px when a unit is selected.
	 */
	BasicStroke lineStyleBase = new BasicStroke(1);
	BasicStroke lineStyleOver = new BasicStroke(2);

	/**
	 * Unit being dragged. It is set by mousePressed or when a new unit is drawn, and cleared on
	 * release.
	 */
	DrawedUnit2D unitMove;

	/**
	 * Searches every annotator's wrappers and returns the first whose unit id matches, or null if
	 * none does.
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

	@Override
	public void mouseDragged(MouseEvent me) {

		// First branch moves or resizes an existing unit. The second handles a press that started
		// on empty space, which creates a unit.
		if (mouseDragStart != null && unitMove != null) {
			unitMove.selected = true;
			int moveX = (int) (me.getX() - mouseDragStart.getX());

			// Motion under one character width is ignored and the origin is kept, so small motions
			// add up until they span a character.
			if (Math.abs(moveX) < widthScale)
				return;

			// Pixels become whole characters, truncated toward zero. With widthScale 4, a 10 px
			// move gives 2 characters, and the leftover 2 px are dropped when the origin resets
			// below.
			moveX = (int) (moveX / widthScale);

			System.out.println("Déplacement: " + moveX);

			IUnit unitDt = unitMove.unit;
			int newStart = unitDt.getStartIndex();
			int newEnd = unitDt.getEndIndex();

			// dragMode was chosen by unitInteraction from where the pointer sat on the unit.
			if (dragMode == DRAG_MOVE_ALL) {
				newStart += moveX;
				newEnd += moveX;
			}

			if (dragMode == DRAG_MOVE_START)
				newStart += moveX;
			if (dragMode == DRAG_MOVE_END)
				newEnd += moveX;

			// An edit that would make start reach or pass end, or leave the text, is skipped. The
			// drag origin is still reset, so that motion is lost.
			if (newStart < newEnd && newStart >= 0 && newEnd <= corpus.getCorpus().getTextSize()) {
				unitDt.setStartIndex(newStart);
				unitDt.setEndIndex(newEnd);
				modelHasBeenEdited = true;
			}

			// Resets the origin so the next event measures only new motion.
			mouseDragStart = new Point(me.getX(), me.getY());
			this.repaint();
		} else if (mouseDragStart != null && dragMode == DRAG_DRAW) {
			int moveX = (int) (me.getX() - mouseDragStart.getX());
			if (Math.abs(moveX) < widthScale)
				return;

			moveX = (int) (moveX / widthScale);

			// Once the unit exists, continued dragging resizes the edge under the pointer:
			// leftward moves the start and rightward moves the end.
			if (moveX < 0)
				dragMode = DRAG_MOVE_START;
			else
				dragMode = DRAG_MOVE_END;


			System.out.println("Create : " + moveX);

			System.out.println((me.getY() / (12.0 + heightScale * 1.5)));
			// Row index from y, using the painted row height. With heightScale 25, y 60 gives 60 /
			// 49 = 1, the second annotator.
			int annotatorIndex = (int) (me.getY() / (12.0 + heightScale * 1.5));
			// No unit is drawn without a corpus, or below the last row.
			if (annotators == null || annotatorIndex >= annotators.size())
				return;
			String annotator = annotators.get(annotatorIndex);
			// Character under the press point.
			int start = (int) (mouseDragStart.getX() / widthScale);

			// min/max keep start below end for leftward drags. A press at character 50 dragged 3
			// characters left gives 47..50. The width check above makes the unit at least one
			// character long.
			IUnit unit = new UnitImpl(annotator, categories.get(0), Math.min(start, start + moveX), Math.max(start, start + moveX));
			corpus.getCorpus().getUnitSet().getAnnotations().add(unit);
			DrawedUnit2D created = new DrawedUnit2D(0, 0, 0, 0, unit);
			// Added straight to the cache so it can be drawn before any corpus change.
			drawedUnit.get(annotator).add(created);

			mouseDragStart = new Point(me.getX(), me.getY());
			// Making the new unit active and unitMove routes the following drag events to the
			// resize branch.
			active = created;
			unitMove = active;
			unitMove.over = true;
			modelHasBeenEdited=true;

			this.repaint();
		}
	}

	protected List<DrawedUnit2D> interactWith(MouseEvent me) {
		return interactWith(me.getX(), me.getY());
	}

	/**
	 * Returns every wrapper whose bounds from the last paint contain the point, so overlapping
	 * units are all returned.
	 */
	protected List<DrawedUnit2D> interactWith(int x, int y) {
		List<DrawedUnit2D> interact = new ArrayList<>();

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

		// While the pointer stays inside the current unit, only the drag mode and cursor are
		// updated, so an overlapping unit cannot take over.
		if (active != null) {
			if (active.contains(me.getX(), me.getY())) {
				unitInteraction(me, active);
				return;
			} else {
				active.over = false;
				active = null;
			}
		}

		setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));


		// The first hit in map iteration order becomes active.
		for (List<DrawedUnit2D> byAnn : drawedUnit.values()) {
			for (DrawedUnit2D r : byAnn) {

				if (r.contains(me.getX(), me.getY())) {
					active = r;
					active.over = true;

					unitInteraction(me, active);
					this.repaint();
					return;
				}

			}
		}
		//Si aucune interaction on repaint.
		this.repaint();
	}

	@Override
	public void mouseClicked(MouseEvent me) {
		// A left click toggles selection on every unit under the point, so overlapping units
		// toggle together.
		if (me.getButton() == MouseEvent.BUTTON1) {
			for (DrawedUnit2D d : interactWith(me.getX(), me.getY())) {
				System.out.println(d);
				d.setSelected(!d.isSelected());
			}

			this.repaint();
		}
	}

	/**
	 * Builds a popup for one unit with a delete item and one radio item per category. Deletion
	 * removes the unit from both the model and the cache before announcing the change.
	 */
	private JPopupMenu buildUnitMenu(DrawedUnit2D unit) {
		JPopupMenu menu = new JPopupMenu();
		JMenuItem item;


		menu.add(item = new JMenuItem(new AbstractAction("Supprimer", JckIconProvider.getIcon("delete")) {

			public void actionPerformed(ActionEvent ae) {
				System.out.println(unit.unit);
				corpus.getCorpus().getUnitSet().getAnnotations().remove(unit.unit);
				// The cache list is found by the unit's author.
				drawedUnit.get(unit.unit.getAuthor()).remove(unit);
				corpus.fireCorpusChange();
				repaint();
			}
		}));


		//Build category list
		JMenu subMenu;

		menu.add(subMenu = new JMenu("Categories"));
		subMenu.setIcon(JckIconProvider.getIcon("three_tags"));

		// Each item is tinted with its category color, and the unit's current category is checked.
		for (String s : categories) {
			JRadioButtonMenuItem cat;
			subMenu.add(cat = new JRadioButtonMenuItem(s));
			cat.setBackground(getCategoryColor(s));
			cat.setName(s);
			cat.setActionCommand(s);

			if (s.equals(unit.unit.getCategory())) {
				cat.setSelected(true);
			}

			cat.addActionListener(new AbstractAction() {


				public void actionPerformed(ActionEvent ae) {
					System.out.print("NAME = " + ae.getActionCommand());
					// The action command holds the category name set above.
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

	@Override
	public void mousePressed(MouseEvent me) {
		// Popup trigger on press. Only the first unit under the point gets a menu.
		if (me.isPopupTrigger()) {
			for (DrawedUnit2D du : interactWith(me)) {
				buildUnitMenu(du).show(this, me.getX(), me.getY());
				return;
			}
		} else if (!SwingUtilities.isRightMouseButton(me)) {
			
			if (active != null) {
				System.out.println("Moving");
				mouseDragStart = new Point(me.getX(), me.getY());
				unitMove = active;
				unitMove.over = true;

			} else {
				System.out.println("Create");
				dragMode = DRAG_DRAW;
				mouseDragStart = new Point(me.getX(), me.getY());
			}
		}
	}

	@Override
	public void mouseReleased(MouseEvent me) {
		System.out.println("Release");
		// Platforms whose popup trigger comes on release show the unit menu here.
		if (me.isPopupTrigger()) {
			for (DrawedUnit2D du : interactWith(me)) {
				buildUnitMenu(du).show(this, me.getX(), me.getY());
				break;
			}
		}

		// Ends any gesture and drops hover state.
		unitMove = null;
		if (active != null)
			active.over = false;
		active = null;

		setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		mouseDragStart = null;

		// The single notification triggers onCorpusChanged, which rebuilds the cache from the
		// edited model.
		if (modelHasBeenEdited) {
			corpus.fireCorpusChange();
			modelHasBeenEdited = false;
		}

	}

	@Override
	public void mouseEntered(MouseEvent me) {
	}

	@Override
	public void mouseExited(MouseEvent me) {
	}
	public DrawedUnit2D active = null;

	/**
	 * Drag modes: move the whole unit, move its start, move its end, or draw a new unit.
	 */
	public static final int DRAG_MOVE_ALL = 0;
	public static final int DRAG_MOVE_START = 1;
	public static final int DRAG_MOVE_END = 2;
	public static final int DRAG_DRAW = 3;
	public int dragMode = DRAG_MOVE_ALL;

	/**
	 * Picks the drag mode from the pointer's offset into the unit: the outer 10% at each end
	 * resizes and the middle moves. For a 100 px bar, offset 5 moves the start, 95 moves the end
	 * and 50 moves the whole unit.
	 */
	private void unitInteraction(MouseEvent me, DrawedUnit2D active) {
		int mouseRelative = (int) (me.getX() - active.getX());
		double sensibility = 0.1;

		if (mouseRelative < active.getWidth() * sensibility) {
			dragMode = DRAG_MOVE_START;
			setCursor(Cursor.getPredefinedCursor(Cursor.W_RESIZE_CURSOR));
		} else if (mouseRelative > active.getWidth() * (1 - sensibility)) {
			dragMode = DRAG_MOVE_END;
			setCursor(Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR));
		} else {
			setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
			dragMode = DRAG_MOVE_ALL;
		}

	}

	/**
	 * Represent a Drawed unit.
	 */
	public class DrawedUnit2D extends Rectangle2D.Double {

		/**
		 * Model unit behind this rectangle. The rectangle itself only holds screen bounds.
		 */
		private IUnit unit;
		private Color colorStandard;
		private boolean selected = false;
		private boolean over = false;

		public DrawedUnit2D(double x, double y, double w, double h, IUnit unit) {
			super(x, y, w, h);

			this.unit = unit;
		}

		/**
		 * Recomputes the bounds from the unit on each paint: x is start * scaleWidth, width is
		 * (end - start) * scaleWidth, and the top sits 0.25 * heightScale below the row top. With
		 * start 10, end 30 and scale 4, that gives x 40 and width 80.
		 */
		public void draw(Graphics2D g, double scaleWidth, double scaleHeight, int y) {
			colorStandard = getCategoryColor(unit.getCategory());
			setRect(unit.getStartIndex() * scaleWidth, y + heightScale * 0.25, unit.getEndIndex() * scaleWidth - unit.getStartIndex() * scaleWidth, heightScale);

			Color fill;
			Color line;
			Stroke lineStyle;

			// Hover brightens the fill. Selection brings a much darker outline and the 2 px
			// stroke.
			if (over) {
				fill = colorStandard.brighter();


				line = selected ? colorStandard.darker().darker() : colorStandard.brighter();
				lineStyle = selected ? lineStyleOver : lineStyleBase;
			} else {
				fill = selected ? colorStandard.brighter() : colorStandard;
				line = selected ? colorStandard.darker().darker() : colorStandard.darker();
				lineStyle = selected ? lineStyleOver : lineStyleBase;
			}
			g.setColor(fill);
			g.fill(this);
			g.setColor(line);
			g.setStroke(lineStyle);
			g.draw(this);

			FontMetrics metrics = g.getFontMetrics(fontUnitInfosLabel);
			FontMetrics metricsCat = g.getFontMetrics(fontUnitCatLabel);
			int textHeight = metricsCat.getHeight();
			//If mouse over or selected
			if (over || selected) {
				g.setColor(colorUnitInfosLabel);
				g.setFont(fontUnitInfosLabel);

				String startText = "" + unit.getStartIndex();
				String endText = "" + unit.getEndIndex();
				int startWidth = metrics.stringWidth(startText);
				int endWidth = metrics.stringWidth(endText);


				g.drawString(startText, (int) getX() + 2, (int) getY() + textHeight);
				g.drawString(endText, (int) (getX() + getWidth() - endWidth) - 2, (int) getY() + textHeight);
			}

			g.setFont(fontUnitCatLabel);
			g.setColor(Color.BLACK);
			String textCat = unit.getCategory();

			int widthCat = metricsCat.stringWidth(textCat);
			// The category label is centered and drawn only when it fits inside the bar.
			if (getWidth() >= widthCat)
			g.drawString(textCat, (int) (getX() + (getWidth() - widthCat) / 2) + 1, (int) getY() + textHeight);

		}

		/**
		 * Toggled by left clicks. It changes the colors and labels that draw uses.
		 */
		public void setSelected(boolean b) {
			selected = b;
		}

		public boolean isSelected() {
			return this.selected;
		}
	}
}
