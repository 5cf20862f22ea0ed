package dorvanor;

import ij.IJ;
import ij.ImagePlus;
import ij.WindowManager;
import ij.gui.ImageCanvas;
import ij.gui.ImageWindow;
import ij.measure.ResultsTable;
import ij.process.ImageProcessor;
import ij.text.TextPanel;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

// ImageSet.java: values and methods for three orthogonal views
// of a 3D image stack.

class ImageSet{

  // The input image
  private int inID;  // ID for the image stack

  // Three views of the image stack
  private ImagePlus [] impView = {null, null, null};
  /**
   * These indices must match the headings in rtHeadings() and the row writes in doMouseAction().
   */
  static final int XP_COL = 0;    // Column number for x', y' and z' in the results table
  static final int YP_COL = 1;
  static final int ZP_COL = 2;
  static final int VALUE_COL = 3; // ... and for the image value
  static final int X_COL = 4;     // ... and for x, y and z
  static final int Y_COL = 5;
  static final int Z_COL = 6;

  // The registered image stack between the input and the three views.
  // (This stack is not displayed.  It is used for transformations.)
  private ImagePlusPlus imppIn;     // ... to display in x'y' space
  private ImagePlus impIn;          // ... to display in xy space

  // Mouse listeners for the three views and the input.
  private Mouser [] mouse = {null, null, null, null};

  // Screen positions of the three views.
  private Point [] pView = new Point [3];

  private int w;    // the width of the stack
  private int h;    // the height
  private int size; // the size, i.e. the number of planes

  // Mouse class
  class Mouser implements MouseListener, MouseMotionListener {
    ImageSet iSet;
    ImageCanvas canvas;  // the ImageCanvas on which mouse events are monitored

    Mouser (ImageSet iSet, ImagePlus imp) {
      this.iSet = iSet;
      canvas = imp.getWindow().getCanvas();
      addListeners();
    }

    void removeListeners () {
      canvas.removeMouseListener (this);
      canvas.removeMouseMotionListener (this);
    }

    void addListeners () {
      canvas.addMouseListener (this);
      canvas.addMouseMotionListener (this);
    }

    public void mousePressed (MouseEvent e) {
      // listen is static, so one flag silences every Mouser at once.
      if (!listen) return;
      // offScreenX/Y convert the click from canvas pixels to image pixels, accounting for zoom and
      // scrolling.
      int ox = canvas.offScreenX(e.getX());
      int oy = canvas.offScreenY(e.getY());
      // The window system may activate the clicked window only after this event, and
      // doMouseAction reads the view from the current image.
      WindowManager.setCurrentWindow (canvas.getImage().getWindow());
      iSet.doMouseAction (ox, oy);
    }

    // The remaining methods are not used, but are needed to satisfy the
    // MouseListener and MouseMotionListener interfaces.

    public void mouseReleased (MouseEvent e) { }
    public void mouseEntered (MouseEvent e)  { }
    public void mouseExited (MouseEvent e)   { }
    public void mouseClicked (MouseEvent e)  { }

    public void mouseMoved (MouseEvent e)    { }
    public void mouseDragged (MouseEvent e)  { }
  }

  // Variables describing the registration of the data to the xyz
  // reference space.
  private static Affine reg = new Affine ();

  /** (x', y', z') coordinates in the input's parent space that lie at
    * the intersection of the viewers. */
  private static Vector intersection = null;

  /** the handedness of the input space */
  private static boolean rightHanded;

  /** true  iff the window is listening to mouse events */
  private static boolean listen = true;

  /** true iff mouse clicks are to be noted */
  private static boolean pickPoint;

  /** the handedness of the input coordinates */
  private static Handedness hand = null;

  /** true iff the impView images are to be interpolated */
  private static boolean interpolate;

  /** Table of x', y', z' and x, y, z coordinates of the coordinates clicked. */
  private static ResultsTable rt = null;

  /** the current view */
  private static int currentView;

  /** Cross hair types: 0 => lines (default); 1 => short lines; 2 => small cross. */
  private static final int LINES = 0;
  /**
   * crossHairType cycles through these values, and incrementCrossHairType wraps after CROSS.
   */
  private static final int SHORT_LINES = 1;
  private static final int CROSS = 2;
  private static final int SHORT_LINE_LENGTH = 13;
  private static final int CROSS_LENGTH = 20;
  private static boolean crossHairsOn = false;
  private static boolean crossHairColor = true;
  private static int crossHairType = LINES;

  private DoOption d;  // used to call updateWindows().

  // Constructor
  /** Constructs the main image set given the handedness; the image is
    * the current image. */
  ImageSet (boolean rightHanded, DoOption d, boolean listen) {
    ImagePlus currentImp = WindowManager.getCurrentImage();
    if (currentImp != null) inID = currentImp.getID();

    // rightHanded and listen are static, so the constructor changes them for every ImageSet. hand
    // is built only for the first one until startOver().
    this.rightHanded = rightHanded;
    if (hand == null) hand = new Handedness (rightHanded);
    this.d = d;
    this.listen = listen;
  }

  /** Forgets static variables. For use when it's time to start over. */
  static void startOver () {
    // Resets only these fields. rightHanded, listen, pickPoint and currentView keep their values.
    reg = new Affine ();
    intersection = null;
    hand = null;
    interpolate = false;
    crossHairsOn = false;
    crossHairColor = true;
    crossHairType = LINES;
    rt = null;
  }

  /** Checks that the displays are primed, i.e. not null, and makes
    * them if necessary.  Returns false if there was a problem. */
  boolean setup () {
    // Verify that the id still corresponds to an opened image.
    int[] wList = WindowManager.getIDList();
    if (wList==null) {
      IJ.error ("Open an image stack first.");
      return false;
    }
    // ImageJ gives open images negative IDs, so a non-negative inID means the constructor found no
    // current image and inID kept its default 0.
    if (inID >= 0) {
      IJ.error ("Select an image stack.");
      return false;
    }
    boolean gotOne = false;
    for (int i=0; i<wList.length; i++) {
      if (inID == wList[i]) gotOne=true;
    }
    if (!gotOne) {
      IJ.error ("ID, "+inID+", is not open.");
      return false;
    }

    // Make impIn, image needed to display other views.
    if (impIn == null) {
      // Get input image.
      impIn = WindowManager.getImage (inID);
      if (impIn==null) {
        IJ.error ("getImage(ID) is null.");   // shouldn't occur
        return false;
      } else {
        w = impIn.getWidth();
        h = impIn.getHeight();
        size = impIn.getStackSize();
        if (size<=1) {
          String title = impIn.getTitle();
          if (title==null || "".equals(title)) title = "The current image";
          IJ.error (title + " is not a stack.");
          // Resetting impIn lets a later setup() retry instead of treating the set as ready.
          impIn = null;
          return false;
        }
        imppIn = new ImagePlusPlus (impIn);
        layout();
        if (intersection==null) {
          // Integer division happens before widening, e.g. w=257 gives 128, not 128.5. This must
          // follow the reads of w, h and size above.
          double [] x = {w/2, h/2, size/2};
          intersection = new Vector (x);
        }
      }
    } else if (impIn.getWindow() == null) {  // Closed, but not flushed.
      IJ.error (impIn.getTitle() + " is not open.");
      return false;
    }
    imppIn.setInterpolate (interpolate);
    // mouse[3] listens to the input window itself. It is made only once per ImageSet.
    if (mouse[3] == null) mouse[3] = new Mouser (this, impIn);

    // Make impView as needed, i.e. if not yet made or if closed.
    for (int i=0; i<3; i++) {
      // A view is rebuilt if it was never made, or if its window has been closed.
      if (impView[i] == null) {
        makeView (i);
      } else if (impView[i].getWindow() == null) {
        makeView (i);
      } }

    return true;
  }

  /** Finds space on the screen for the three images. */
  private void layout () {
    int gap = 30;      // horizontal offset from the input window (px)
    int topMargin = 0; // vertical offset
    int sideMargin = 30; // gap between images and at the edge of the screen

    // First, make a point at the top right of impIn's window.
    Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
    ImageWindow imw = impIn.getWindow();
    Point p = imw.getLocation();
    Point pTopRight = new Point (p.x + w + gap, p.y + topMargin);

    // If the views don't fit to the right, start them at the input window and narrow them.
    double spareSpace = screen.width  - pTopRight.x - 2*sideMargin;
    int viewWidth = w;
    if (2*w + h > spareSpace) {
      pTopRight.x = p.x + gap;
      spareSpace = screen.width  - pTopRight.x - 2*sideMargin;
      // Narrowed views start at the input window's left edge, so they overlap it. Example: screen
      // 1920, window at x=800, w=h=512: first try x=1342 leaves 518 px, too few for 2*512+512;
      // restart at x=830 leaves 1030 px and viewWidth = 512*(1030-512)/1024 = 259.
      viewWidth = (int) ((w*(spareSpace-h))/(2*w));
    }
    // When the spare space is less than h the formula goes negative, hence this floor. viewWidth
    // only spaces the window positions; it does not resize the views.
    if (viewWidth < 10) viewWidth = 10;  // minimum width of 10 px
    for (int i=0; i<3; i++) {
      pView[i] = new Point (pTopRight.x + i*(sideMargin+viewWidth), pTopRight.y);
    }
  }

  private void makeView (int view) {
      setView (view);
      ImageProcessor ip = imppIn.getSlice();
      setMinAndMax (ip);                // Copy min and max from impIn.
      addCrossHairs (ip);

      impView[view] = new ImagePlus (DoOption.VIEW_NAME[view]+": "+impIn.getTitle(), ip);

      impView[view].show();
      impView[view].updateAndDraw();
      ImageWindow imw = impView[view].getWindow();
      imw.setLocation (pView[view]);
      // Mouser reads imp.getWindow().getCanvas(), so it is attached only after show(), following a
      // short pause.
      IJ.wait (200);                   // Pause before attaching the mouse listener.
      mouse[view] = new Mouser (this, impView[view]);   // Listen to mouse clicks.
  }

  /** Sets an imageProcessor's min and max */
  private void setMinAndMax (ImageProcessor ip) {
    ImageProcessor ipIn = impIn.getProcessor();
    double min = ipIn.getMin();
    double max = ipIn.getMax();
    double inMin = imppIn.getMin();  // get min and max for output viewer
    // Shifts impIn's display range down by the minimum reported by imppIn, clamping at 0. Example:
    // range 100..900 with inMin 200 gives 0..700.
    double min2 = min - inMin;
    if (min2 < 0) min2 = 0;
    double max2 = max - inMin;
    if (max2 < 0) max2 = 0;
    ip.setMinAndMax (min2, max2);
  }

  /** Sets imppIn.view to one of the three orthogonal views, axial (0 or 3),
    * coronal (1) or sagital (2).  Also makes the center of the field of
    * view line up with the intersection point this.intersection. */
  void setView (int view) {
    imppIn.setReg (reg);
    Matrix r = null;  // rotation matrix
    switch (view) {
      case 0: r = hand.axial();    break;
      // View 3 (the input window) uses the same axial rotation as view 0.
      case 3: r = hand.axial();    break;
      case 1: r = hand.coronal();  break;
      case 2: r = hand.sagital();  break;
      default:
        IJ.error ("ImageSet.setView: invalid view = "+view);
        return;
    }

    // Set z position (depth) of the viewer to be the z position of the intersection.
    Vector intersectPrime = r.multiply (reg.transform (intersection));
    double [] offset = intersectPrime.value();
    double [] newOffset = {0., 0., -offset[2]};

    Affine newAffine = new Affine (r, newOffset);
    imppIn.setView (newAffine);

    // Set the center of the viewer to the two axes + the depth.
    double [] x = imppIn.centeringData();
    double [] offsetValue = imppIn.getView().getOffset();
    for (int j=0; j<2; j++) offsetValue[j] += x[j];
  }

  /** Adds crosshairs to a viewer (image processor). */
  private void addCrossHairs (ImageProcessor ip) {
    if (!crossHairsOn) return;

    // The intersection must already be in this view's frame, so setView(view) has to run first.
    double [] icoords = imppIn.transform (intersection).value();
    int xi = (int) icoords[0];  // The x, y coordinates of the intersection.
    int yi = (int) icoords[1];

    int nx = ip.getWidth();
    int ny = ip.getHeight();

    // Set the value: crossHairColor xor inverted LUT => minimum, otherwise maximum.
    if (crossHairColor ^ impIn.isInvertedLut())
      ip.setValue (ip.getMin());
    else
      ip.setValue (ip.getMax());

    // Add the crosshairs.
    switch (crossHairType) {
      case LINES:
        ip.moveTo (0, yi);
        ip.lineTo (nx-1, yi);
        ip.moveTo (xi, 0);
        ip.lineTo (xi, ny-1);
        break;
      case SHORT_LINES:
        // Ends are clamped to the image size so they stay inside it. Example: nx=100 gives ends at
        // 0..12 and 87..99.
        int l = SHORT_LINE_LENGTH;  // length of the line ends
        l = Math.min (l, Math.min (nx, ny));
        ip.moveTo (0, yi);      // left end
        ip.lineTo (l-1, yi);
        ip.moveTo (nx-l, yi);   // right end
        ip.lineTo (nx-1, yi);
        ip.moveTo (xi, 0);      // top bit
        ip.lineTo (xi, l-1);
        ip.moveTo (xi, ny-l);   // bottom bit
        ip.lineTo (xi, ny-1);
        break;
      case CROSS:
        // Each arm is 10 px, so the cross spans 21 px centred on the intersection.
        l = CROSS_LENGTH / 2;  // size of the arms of the cross
        l = Math.min (l, Math.min (nx, ny));
        ip.moveTo (xi - l, yi);
        ip.lineTo (xi + l, yi);
        ip.moveTo (xi, yi - l);
        ip.lineTo (xi, yi + l);
        break;
      default:
        IJ.error ("ImageSet.addCrossHairs: illegal crossHairType = "+crossHairType);
        return;
    }
  }

  // Methods

  /** Locks this instance of ImageSet and its views. */
  boolean lock () {
    if (impIn == null) return false;  // If impIn isn't set, this ImageSet is invalid.
    boolean success = impIn.lock ();
    if (!success) return false;
    // Returns false at the first failed lock. Locks already taken are not released here.
    for (int i=0; i<3; i++) {
      if (impView[i] != null) {
        success = impView[i].lock ();
        if (!success) return false;
      } }
    return true;
  }

  /** Unlocks the ImageSet and its views. */
  void unlock () {
    if (impIn != null) impIn.unlock();
    for (int i=0; i<3; i++) {
      if (impView[i] != null) impView[i].unlock();
    }
  }

  /** Determines if an image corresponds to one of the ImageSet's
    * instances of impView.  Returns that instance's index if there
    * is a match, 3 for the input image, otherwise returns 5. */
  int inImageSet (ImagePlus imp) {
    // ALL_VIEWS means "all views" in closeWindow and updateWindow, so no-match uses NONE.
    if (imp == null) return DoOption.NONE;
    if (imp == impIn) return DoOption.STACK;
    for (int i=0; i<3; i++) {
      if (imp == impView[i]) return i;
    }
    return DoOption.NONE;
  }

  // Getters

  /** Returns this.reg. */
  static Affine getReg () { return reg; }

  /** Returns a view, or the input image for 3. */
  ImagePlus getImp (int i) {
    ImagePlus imp = null;
    switch (i) {
      case 0: imp = impView[0]; break;
      case 1: imp = impView[1]; break;
      case 2: imp = impView[2]; break;
      case 3: imp = impIn; break;
      default:
    }
    return imp;
  }

  /** Returns this.imppIn */
  ImagePlusPlus getImpp () { return imppIn; }

  /** Returns this.hand. */
  static Handedness getHand () { return hand; }

  /** Returns the interpolate (boolean) flag. */
  static boolean getInterpolate () { return interpolate; }

  /** Sets the interpolate (boolean) flag. */
  static void setInterpolate (boolean v) {
    interpolate = v;
  }

  /** Returns currentView. */
  static int getCurrentView () { return currentView; }

  /** Sets this.currentView. */
  static void setCurrentView (int i) { currentView = i; }

  /** Sets this.intersection. */
  static void setIntersection (Vector v) { intersection = v; }

  /** Sets this.listen (flag). */
  static void setListen (boolean v) { listen = v; }

  /** Sets this.pickPoint (flag). */
  static void setPickPoint (boolean v) { pickPoint = v; }

  /** Turns cross hairs on/off. */
  static void toggleCrossHairsOn () { crossHairsOn = !crossHairsOn; }

  static void toggleCrossHairsColor () { crossHairColor = !crossHairColor; }

  /** Switches cross hair "lines" -> "short lines" -> "cross" -> "lines" ... */
  static void incrementCrossHairType () {
    crossHairType++;
    if (crossHairType > CROSS) crossHairType = LINES;
  }

  /** Returns rt. */
  static ResultsTable getRt () { return rt; }

  /** Closes a viewer. Also destroys other classes created for the viewer. */
  void closeWindow (int view) {
    if (view == DoOption.ALL_VIEWS) {
      // Closes 0..3. For the input (3) only its listener is removed; its window stays open.
      for (int i=0; i<4; i++) closeWindow (i);
      return;
    }
    if (view < 0 || view > 3) {          // Note if new views are added.
      IJ.error ("ImageSet.closeWindow: invalid view = "+view);
      return;
    }
    if (mouse[view] != null) mouse[view].removeListeners();
    mouse[view] = null;

    // The input image belongs to the caller and is never closed or flushed here.
    if (view == 3) return;
    if (impView[view] == null) return;

    ImageWindow imw = impView[view].getWindow();
    if (imw != null) {
      imw.close();
    }
    impView[view].flush();
    impView[view] = null;
  }

  /** Closes scaled images, i.e. non-axial views. */
  void closeScaledWindows () {
    for (int view=0; view<3; view++) {
      // isAxial reflects the view last set, so setView must come first.
      setView (view);
      if (!imppIn.isAxial()) closeWindow (view);
    }
  }

  // makeView(), above, also does much of this.
  /** Updates a viewer. Call with parameter 4 to update all viewers. */
  void updateWindow (int view) {
    if (view == DoOption.ALL_VIEWS) {
      // Covers views 0..2 only. Each impView[i] must exist, since setProcessor is called on it.
      for (int i=0; i<3; i++) updateWindow (i);  // Don't update the input.
      return;
    }
    if (view < 0 || view > 2) {
      IJ.error ("ImageSet.closeWindow: invalid view = "+view);
      return;
    }
    setView (view);
    ImageProcessor ip = imppIn.getSlice();
    setMinAndMax (ip);                // Copy min and max from impIn.
    addCrossHairs (ip);

    impView[view].setProcessor (DoOption.VIEW_NAME[view]+": "+impIn.getTitle(), ip);
  }

  /** Sets this.reg. */
  static void setOrientation (Affine reg) { ImageSet.reg = reg; }

  /** Either premultiplies (if true) or postmultiplies (if false)
    * a matrix by this.reg. */
  static void addToOrientation (Affine a, boolean premultiply) {
    // Premultiply applies a after reg; postmultiply applies a before reg.
    if (premultiply) reg = a.transform (reg);
    else reg = reg.transform (a);
  }

  // Direct actions.

  /** Mirrors about an axis, equivalently negates a direction cosine. */
  static void mirror (String axisName) {
    hand.flip (reg.getMatrix(), axisName);
  }

  /** When in a presentation view, moves the slice up or down. */
  void incrementSlice (double del) {
    // Steps the depth coordinate of the current view's frame by del and maps the result back to
    // input space.
    if (currentView == 3) return;                 // Not for the input viewer.
    setView (currentView);
    Vector tcoordOut = imppIn.transform (intersection);  // Get old intersection
    double [] coordOut = tcoordOut.value();

    switch (currentView) {              // In the viewers, move up/down in the
                                        // otherwise constant coordinate.
    case 0:
      coordOut[2] = coordOut[2] + del;
      tcoordOut = new Vector (coordOut);
      intersection = imppIn.inverse (tcoordOut);   // set new intersection
      d.updateWindows (0);
      break;
    case 1:
      coordOut[2] = coordOut[2] + del;
      tcoordOut = new Vector (coordOut);
      intersection = imppIn.inverse (tcoordOut);
      d.updateWindows (1);
      break;
    case 2:
      coordOut[2] = coordOut[2] + del;
      tcoordOut = new Vector (coordOut);
      intersection = imppIn.inverse (tcoordOut);
      d.updateWindows (2);
      break;
    default: IJ.error ("Display.incrementSlice: invalid view.");
    }
  }

  /** Event: the mouse button has been pushed at a point in a view.
    * (ox, oy) are the image coordinates of the click. */
  void doMouseAction (int ox, int oy) {
    // Adjust location to new coordinates.  Done by changing the
    // intersection point this.intersection.
    int viewNumber = inImageSet (WindowManager.getCurrentImage());
    if (viewNumber < 0 || viewNumber > 3) {   // Note if new views are added.
      IJ.error ("Invalid view in doMouseAction = "+viewNumber);
      return;
    }

    setView (viewNumber);
    double [] x = this.intersection.value();              // Get old intersection
                                                          // coordinates.
    if (viewNumber == 3) x[2] = impIn.getCurrentSlice() - 1;  // In the input view, use the current slice.
    Vector intersectionOut = new Vector (x);              // New intersection coordinates.
    Vector tcoordOut = imppIn.transform (intersectionOut);
    x = tcoordOut.value();                                // Translate to output coordinates
    // Only x' and y' are replaced; the depth in this view's frame is kept, so the click moves the
    // intersection within the displayed plane.
    x[0] = ox;                                            // Replace the intersection
    x[1] = oy;                                            // coordinates with the click's.
    tcoordOut = new Vector (x);
    intersection = imppIn.inverse (tcoordOut);            // Translate to input coordinates.

    currentView = viewNumber;

    switch (viewNumber) {
    case 0:
      // The clicked view's plane is unchanged, so it is redrawn only when it carries cross hairs
      // that must move.
      d.updateWindows (1);
      d.updateWindows (2);
      if (crossHairsOn) d.updateWindows (0); // i.e. update focus viewer
      break;
    case 1:
      d.updateWindows (0);
      d.updateWindows (2);
      if (crossHairsOn) d.updateWindows (1);
      break;
    case 2:
      d.updateWindows (0);
      d.updateWindows (1);
      if (crossHairsOn) d.updateWindows (2);
      break;

    case 3:                 // Input viewer: the intersection has changed,
                            // so update all views.
      currentView = 0;
      d.updateWindows (DoOption.ALL_VIEWS);
      break;

    default: IJ.error ("Display.doMouseAction: invalid view.");
      return;
    }

    if (pickPoint && viewNumber != 3) {
      // The value is read before the cross below is drawn over the clicked pixel.
      ImageProcessor ip = impView[viewNumber].getProcessor();
      double v = ip.getPixelValue (ox, oy);
      // Forces a small cross on all three views to mark the picked point. These values are changed
      // only for this drawing step, and the user's settings come back afterwards.
      boolean wasOn = crossHairsOn;
      int wasType = crossHairType;
      crossHairsOn = true;  // Temporarily turn cross hairs on
      crossHairType = CROSS;
      for (int view=0; view<3; view++) {
        setView (view);
        addCrossHairs (impView[view].getProcessor());
        impView[view].updateAndDraw();
      }
      crossHairsOn = wasOn;
      crossHairType = wasType;

      // Record where the click took place.
      if (rt == null) {
        rt = new ResultsTable();
        // A new table also clears whatever text the results panel already shows.
        TextPanel tp = IJ.getTextPanel();
        if (tp != null) {
          tp.selectAll();
          tp.clearSelection();
        }
      }

      double [] loc = intersection.value();
      rt.incrementCounter ();
      // The counter already includes the new row, so that row's index is c-1.
      int c = rt.getCounter ();
      rt.setValue (XP_COL, c-1, ox);            // x'
      rt.setValue (YP_COL, c-1, oy);            // y'
      rt.setValue (ZP_COL, c-1, zPrime (viewNumber)); // z'
      rt.setValue (VALUE_COL, c-1, v);          // Value
      rt.setValue (X_COL, c-1, loc[0]);         // x
      rt.setValue (Y_COL, c-1, loc[1]);         // y
      rt.setValue (Z_COL, c-1, loc[2]);         // z

      // Headings are written once, with the first row.
      if (c == 1) rtHeadings();

      // Then write the row to the results window.
      IJ.write (rt.getRowAsString (c-1));
    }
  }

  /** Returns the z' coordinate for the given view. */
  private double zPrime (int view) {
    Vector tc = null;
    double [] x = null;
    switch (view) {
      // The depth of a click in the axial view is the intersection's y in the coronal frame.
      // Coronal depth is the axial y, and sagittal depth is the axial x.
      case 0:
        setView (1);
        tc = imppIn.transform (intersection);
        x = tc.value();
        return x[1];

      case 1:
        setView (0);
        tc = imppIn.transform (intersection);
        x = tc.value();
        return x[1];

      case 2:
        setView (0);
        tc = imppIn.transform (intersection);
        x = tc.value();
        return x[0];

      default:
        IJ.error ("Display.zPrime: invalid view.");
        return -1.;
    }
  }

  /** Sets this.rt column headings and displays them. */
  static void rtHeadings () {
    // Three decimals are used because x, y and z come from inverse transforms and can be
    // fractional.
    rt.setPrecision (3);
    rt.setHeading (XP_COL, "x'");
    rt.setHeading (YP_COL, "y'");
    rt.setHeading (ZP_COL, "z'");
    rt.setHeading (VALUE_COL, "value");
    rt.setHeading (X_COL, "x");
    rt.setHeading (Y_COL, "y");
    rt.setHeading (Z_COL, "z");
    IJ.setColumnHeadings (rt.getColumnHeadings());
  }
}
