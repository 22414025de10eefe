/*
 * Computes the convex hull of integer points. quickHull takes the leftmost and rightmost points,
 * then addSide, on each side of the line between them, finds the point farthest out. It splits the
 * line there and recurses, appending corners in order around the hull. Only points strictly
 * outside a line survive each step, so collinear points never become corners.
 */
package justin;

import java.awt.Point;
import java.util.ArrayList;

/** Convex hull of a set of points by quick hull. */
public class FixPoly {

	/** The hull's corners in order around it; fewer than three points come back as given. */
	public ArrayList<Point> quickHull(ArrayList<Point> points) {
		ArrayList<Point> hull = new ArrayList<Point>();
		if (points.size() < 3) {
			hull.addAll(points);
			return hull;
		}
		// the leftmost and the rightmost points are on the hull
		Point a = points.get(0), b = points.get(0);
		for (Point p : points) {
			if (p.x < a.x || (p.x == a.x && p.y < a.y))
				a = p;
			if (p.x > b.x || (p.x == b.x && p.y > b.y))
				b = p;
		}
		hull.add(a);
		addSide(a, b, points, hull);
		// b equals a only when every point is the same one; then it is not added a second time.
		if (!b.equals(a))
			hull.add(b);
		addSide(b, a, points, hull);
		return hull;
	}

	/** Adds, in order, the hull's corners that lie left of the line from a to b. */
	private void addSide(Point a, Point b, ArrayList<Point> points, ArrayList<Point> hull) {
		ArrayList<Point> left = new ArrayList<Point>();
		Point farthest = null;
		long most = 0;
		for (Point p : points) {
			long side = cross(a, b, p);
			if (side > 0) {
				left.add(p);
				if (side > most) {
					most = side;
					farthest = p;
				}
			}
		}
		// No point lies strictly left of the line, so the segment from a to b is a hull edge with
		// no corner between its ends.
		if (farthest == null)
			return;
		addSide(a, farthest, left, hull);
		hull.add(farthest);
		addSide(farthest, b, left, hull);
	}

	private static long cross(Point a, Point b, Point p) {
		// Twice the signed area of triangle a, b, p: positive when p lies left of the directed
		// line a to b in a y-up frame, zero when collinear. The long casts keep the products from
		// overflowing int.
		return (long) (b.x - a.x) * (p.y - a.y) - (long) (b.y - a.y) * (p.x - a.x);
	}
}
