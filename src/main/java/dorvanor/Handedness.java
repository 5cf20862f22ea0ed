package dorvanor;

import ij.IJ;

	// keeps track of which axes have been mirror flipped
	class Handedness {
	
		/**
		 * Plane codes give the axis order shown by a matrix, as returned by plane(). They share
		 * numbers with the axis bits below, but flipped is only ever toggled with the axis bits.
		 */
		static final short XY_PLANE = 0x01;
		static final short XZ_PLANE = 0x02;
		static final short YX_PLANE = 0x03;
		static final short YZ_PLANE = 0x04;
		static final short ZX_PLANE = 0x05;
		static final short ZY_PLANE = 0x06;
		/**
		 * Axis bits of flipped are x=4, y=2 and z=1, so ALL_AXES (7) marks all three axes as
		 * mirrored.
		 */
		static final short X_AXIS = 0x04;
		static final short Y_AXIS = 0x02;
		static final short Z_AXIS = 0x01;
		static final short NO_AXIS = 0x00;
		static final short ALL_AXES = 0x07;
		
		private short flipped;
		
		/* a left-handed system starts with the z axis
		   marked as flipped.	*/
		   
		Handedness(boolean isRightHanded) {
			if (!isRightHanded)
				flipped ^= Z_AXIS;
		}
		
		/* mirror flips along the given axis ("x", "y" or "z").
		   Which bit of flipped is toggled depends on the plane
		   that the matrix m currently shows (see plane()).
		   Returns the mirror matrix, or null if the axis or
		   plane is illegal.		*/
		
		Matrix flip(Matrix m, String axis) {
			// The screen axis is mapped to the data axis the current plane shows in that place, so
			// "x" on a ZY view toggles the z bit.
			if (axis.equalsIgnoreCase("x"))
				switch (plane(m)) {
						case XY_PLANE:
						case XZ_PLANE:
							flipped ^= X_AXIS; break;
						case YX_PLANE:
						case YZ_PLANE:
							flipped ^= Y_AXIS; break;
						case ZX_PLANE:
						case ZY_PLANE:
							flipped ^= Z_AXIS; break;
						default: 
							IJ.write("Illegal plane in Handedness.flip()");
							return null;
				}
			else if (axis.equalsIgnoreCase("y"))
				switch (plane(m)) {
						case XY_PLANE:
						case ZY_PLANE:
							flipped ^= Y_AXIS; break;
						case XZ_PLANE:
						case YZ_PLANE:
							flipped ^= Z_AXIS; break;
						case YX_PLANE:
						case ZX_PLANE:
							flipped ^= X_AXIS; break;
						default: 
							IJ.write("Illegal plane in Handedness.flip()");
							return null;
				}
			else if (axis.equalsIgnoreCase("z"))
				switch (plane(m)) {
						case XY_PLANE:
						case YX_PLANE:
							flipped ^= Z_AXIS; break;
						case XZ_PLANE:
						case ZX_PLANE:
							flipped ^= Y_AXIS; break;
						case ZY_PLANE:
						case YZ_PLANE:
							flipped ^= X_AXIS; break;
						default: 
							IJ.write("Illegal plane in Handedness.flip()");
							return null;
				}
			else {
				IJ.write("Illegal axis in Handedness.flip()");
				return null;
			}
											
			return new Matrix.MirrorMatrix(axis);
		}
		
		Matrix flip(Matrix m, double theta) {
			Matrix lastTransform=null;
			boolean direction = true;
			
			// pre-convert angle in case |theta| > PI/4 radians.
				if (Math.abs(theta) <= Math.PI/4)
					lastTransform = new Matrix(3, 3);
					// need no preconversion
				else if (Math.abs(theta) >= Math.PI*3/4) {
					// A theta of PI becomes 0 here. The x flip also toggles a bit of flipped, so
					// this call changes the handedness.
					theta -= Math.PI; lastTransform = flip(m, "x");
					// mirror flip in x and take PI off the angle
				} else {
					if (theta > Math.PI/4 && theta < Math.PI*3/4) {	
						lastTransform= new Matrix(3, 3);
						direction = false;
					} else if (theta > -Math.PI*3/4 && theta < -Math.PI/4) {	
						// Example: theta = -PI/2 becomes PI/2 after the y mirror, and is then
						// treated like the positive quarter range.
						theta = Math.PI + theta;	
						lastTransform = flip(m, "y");
						direction = false;
							// pre-mirrorflip in y
					} else IJ.write("Illegal theta in Handedness.flip()");
				}
				
			// Only the XZ and ZX planes use direction; the other planes take the same rotation
			// whatever the range of theta.
			switch (plane(m)) {
					case XZ_PLANE:
					case ZX_PLANE:
						if (direction) return new Matrix.PitchMatrix(Math.PI/2).multiply(
							new Matrix.RollMatrix(theta)).multiply(lastTransform);
						else return new Matrix.YawMatrix(-Math.PI/2).multiply(
							new Matrix.RollMatrix(theta-Math.PI/2)).multiply(lastTransform);
					case XY_PLANE:
					case YX_PLANE:
						return new Matrix.PitchMatrix(-Math.PI/2).multiply(
								new Matrix.RollMatrix(theta)).multiply(lastTransform);
					case YZ_PLANE:
					case ZY_PLANE:
						return new Matrix.YawMatrix(Math.PI/2).multiply(
									new Matrix.RollMatrix(theta-Math.PI/2)).multiply(
									lastTransform);
					default:	IJ.write("Illegal plane in Handedness.flip()"); 
						return null;
			}
		}
		
		Matrix axial() {	// axial orientation with the flipped
										// axes mirrored
			Matrix m = new Matrix(3,3);
			if ((flipped & X_AXIS) != 0)
				m.m[0][0] = -1;
			if ((flipped & Y_AXIS) != 0)
				m.m[1][1] = -1;
			if ((flipped & Z_AXIS) != 0)
				m.m[2][2] = -1;
			return m;
		}
		
		Matrix coronal() {	// coronal orientation with the flipped
										// axes mirrored
			Matrix m = new Matrix(3,3);
			if ((flipped & X_AXIS) != 0)
				m.m[0][0] = -1;
			// The coronal rows read x, z and y. Unflipped, z enters with -1 and y with +1, and
			// each set flip bit reverses its sign.
			m.m[1][1] = 0;
			if ((flipped & Z_AXIS) != 0)
				m.m[1][2] = 1;
			else 
				m.m[1][2] = -1;
			
			m.m[2][2] = 0;
			if ((flipped & Y_AXIS) != 0)
				m.m[2][1] = -1;
			else
				m.m[2][1] = 1;
			return m;
		}
		
		Matrix sagital() {	// sagital orientation with the flipped
										// axes mirrored
			Matrix m = new Matrix(3,3);
			
			// The sagital rows read y, z and x with unflipped signs +1, -1 and -1. Each set flip
			// bit reverses its row.
			m.m[0][0] = 0;
			if ((flipped & Y_AXIS) != 0)
				m.m[0][1] = -1;
			else
				m.m[0][1] = 1;
			m.m[1][1] = 0;
			if ((flipped & Z_AXIS) != 0)
				m.m[1][2] = 1;
			else
				m.m[1][2] = -1;
			m.m[2][2] = 0;
			if ((flipped & X_AXIS) != 0)
				m.m[2][0] = 1;
			else
				m.m[2][0] = -1;
			return m;
		}
		
		static short plane(Matrix m) {	// returns xy, zx, yz, etc
			/* the axis with the largest component in the first row
			   names the first letter of the plane, the larger of the
			   remaining components in the second row the second.	*/
			
			/* the absolute value of the top two matrix rows of m 
			   is obtained and put into h.						*/
						
						double h[][] = new double[2][3];
						for (int i = 0; i < 2; i++)		
							for (int j = 0; j < 3; j++) 
								h[i][j] = Math.abs(m.m[i][j]);
						
			// Only the first two rows are looked at. Because of >=, ties go to the earlier axis,
			// so equal magnitudes read as x before y before z.
			if (h[0][0] >= h[0][1]  && h[0][0] >= h[0][2])		
									// x is largest in the first row
							if (h[1][1] >= h[1][2]) return XY_PLANE; 
							else 	return XZ_PLANE;
			else if (h[0][1] >= h[0][2]) {
							/* y is largest in the first row */	
						if (h[1][0] >= h[1][2]) return YX_PLANE;
						else 	return YZ_PLANE;
					} else {
									/* z is largest in the first row */
					if (h[1][0] >= h[1][1]) return ZX_PLANE;
					else 	return ZY_PLANE;                        
					}
		}
		
		short getFlipped() {
			return flipped;
		}
		
		void setFlipped(short flipped) {
			this.flipped = flipped;
		}
	}
