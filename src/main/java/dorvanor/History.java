/*
 * Saves the view, registration, weight and interpolation of the first two images plus the
 * handedness flip bits; prior links each entry to the one before, and undo() writes the saved
 * values back.
 */
package dorvanor;

	// undo information
	class History {
		
		private int number;
		
		private String name;
		
		private History prior;
		
		private Affine view[] = new Affine[2],
					reg[] = new Affine[2];
		
		private double weight[] = new double[2];
		
		private boolean interpolate[] = new boolean[2];
		
		private short flipped;
		
		History(	String op,
					History last,
					ImagePlusPlus[] impps,
					Handedness hand) {
			
			prior = last;
			// The first entry in a chain is numbered 1 and each later one adds 1, so a prior
			// numbered 3 gives 4 and a name such as "4: op".
			if (prior == null)
					number = 1;
			else	number = last.getNumber() + 1;
			
			name = number + ": " + op;
			
			// impps needs at least two entries; only indices 0 and 1 are saved.
			for (int i = 0; i < 2; i++) {
				view[i] = new Affine(impps[i].getView());
				reg[i] = new Affine(impps[i].getReg());
				weight[i] = impps[i].getWeight();
				interpolate[i] = impps[i].getInterpolate();
			}
			
			flipped = hand.getFlipped();
		}
		
		// restores the saved state into impps and hand
		void undo(ImagePlusPlus[] impps, Handedness hand) {
			for (int i = 0; i < 2; i++) {
				impps[i].setView(view[i]);
				impps[i].setReg(reg[i]);
				impps[i].setWeight(weight[i]);
				impps[i].setInterpolate(interpolate[i]);
			}
			hand.setFlipped(flipped);
		}
		
		History getPrior() {
			return prior;
		}
		
		int getNumber() {
			return number;
		}
		
		String getName() {
			return name;
		}
	}
